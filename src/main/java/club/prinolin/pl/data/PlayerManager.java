package club.prinolin.pl.data;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Singleton holding one SPlayer record per player, keyed by UUID.
 */
public class PlayerManager {

	private static PlayerManager ins;

	/**
	 * Plain HashMap with no locking, so it is meant to be used from one thread.
	 */
	private HashMap<UUID, SPlayer> players = new HashMap<UUID, SPlayer>();

	public static PlayerManager get() {
		if (ins == null) {
			ins = new PlayerManager();
		}
		return ins;
	}

	/**
	 * Null when the player has no record.
	 */
	public SPlayer getPlayer(UUID uuid) {
		return players.get(uuid);
	}

	/**
	 * A new record replaces any old one for the same player.
	 */
	public void createPlayer(Player p) {
		// Runs on every join, so a rejoining player starts over with a new record.
		players.put(p.getUniqueId(), new SPlayer(p.getUniqueId()));
	}

}
