package club.prinolin.pl.utils;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * Singleton with the small helpers the commands and managers share.
 */
public class Tools {

	private static Tools ins;

	public static Tools get() {
		if (ins == null) {
			ins = new Tools();
		}
		return ins;
	}

	/**
	 * Translates & colour codes.
	 */
	public String Text(String s) {
		// Only codes after & are changed. For example, "&7[V]" becomes the section-sign form that
		// Bukkit shows grey.
		return ChatColor.translateAlternateColorCodes('&', s);
	}

	/**
	 * Empties the inventory and armour, then sets the game mode.
	 */
	public void clearPlayer(Player p, GameMode gm) {
		p.getInventory().clear();
		p.getInventory().setArmorContents(null);
		p.setGameMode(gm);
	}

	public void playSound(Player p, Sound sound, float volume, float pitch) {
		// Played at the player's own spot, and heard only by that player.
		p.playSound(p.getLocation(), sound, volume, pitch);
	}

}
