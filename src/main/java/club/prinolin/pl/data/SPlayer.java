/*
 * Holds one player's plugin state, keyed by UUID: the frozen flag and the staff player stored with
 * it, saved inventory contents and armour, and flags for staff mode and vanish. Flags are boxed
 * Booleans that start false, and the reference fields start null until a setter fills them. The
 * constructor stores the Player found for the UUID at creation time.
 */
package club.prinolin.pl.data;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class SPlayer {
	
	private UUID uuid;
	private Player player;
	/**
	 * Boxed flags accept null through their setters; callers that unbox them, such as an if test
	 * on getStaffMode, would then throw.
	 */
	private Boolean frozen = false;
	private Player frozenStaff = null;
	/**
	 * Both arrays stay null until set.
	 */
	private ItemStack[] lastContent = null;
	private ItemStack[] lastArmour = null;
	private Boolean staffMode = false;
	private Boolean vanished = false;
	private Player freezePlayer = null;
	
	public SPlayer(UUID uuid) {
		setUuid(uuid);
		// Bukkit.getPlayer(uuid) returns null when that player is not online, and the stored
		// reference is not refreshed afterwards.
		setPlayer(Bukkit.getPlayer(uuid));
	}
	
	/**
	 * Cancels a scheduler task by its id; it changes none of this object's fields.
	 */
	public void stop(int i) {
		Bukkit.getScheduler().cancelTask(i);
	}

	public UUID getUuid() {
		return uuid;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	public Player getPlayer() {
		return player;
	}

	public void setPlayer(Player player) {
		this.player = player;
	}

	public Boolean getFrozen() {
		return frozen;
	}

	public void setFrozen(Boolean frozen) {
		this.frozen = frozen;
	}

	public Player getFrozenStaff() {
		return frozenStaff;
	}

	public void setFrozenStaff(Player frozenStaff) {
		this.frozenStaff = frozenStaff;
	}

	public Boolean getStaffMode() {
		return staffMode;
	}

	public void setStaffMode(Boolean staffMode) {
		this.staffMode = staffMode;
	}

	public Boolean getVanished() {
		return vanished;
	}

	public void setVanished(Boolean vanished) {
		this.vanished = vanished;
	}

	public Player getFreezePlayer() {
		return freezePlayer;
	}

	public void setFreezePlayer(Player freezePlayer) {
		this.freezePlayer = freezePlayer;
	}

	public ItemStack[] getLastContent() {
		return lastContent;
	}

	public void setLastContent(ItemStack[] lastContent) {
		this.lastContent = lastContent;
	}

	public ItemStack[] getLastArmour() {
		return lastArmour;
	}

	public void setLastArmour(ItemStack[] lastArmour) {
		this.lastArmour = lastArmour;
	}

}
