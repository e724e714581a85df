/*
 * Puts a player into and out of a staff mode and toggles vanish, flight and freeze for them.
 * setModeration saves the player's inventory and armour into their SPlayer record, clears them
 * into adventure mode with flight, hides them from players lacking "freshstaff.use" and hands out
 * tool items described in config. removeModeration reverses this and restores the saved contents,
 * so it depends on setModeration having run first for that player. updateVanish and updateFly each
 * flip one state and then call updateItems, which rebuilds the two items whose names show ON or
 * OFF. updateFrozen toggles a freeze between a staff member and a target, recording the link on
 * both SPlayer records.
 */
package club.prinolin.pl.managers;

import club.prinolin.pl.Staff;
import club.prinolin.pl.data.PlayerManager;
import club.prinolin.pl.data.SPlayer;
import club.prinolin.pl.utils.ItemBuilder;
import club.prinolin.pl.utils.Tools;

import com.nametagedit.plugin.NametagEdit;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class StaffManager {

	/**
	 * Created by get() on its first call and reused by every later call.
	 */
	private static StaffManager ins;

	public static StaffManager get() {
		if (ins == null) {
			ins = new StaffManager();
		}
		return ins;
	}

	/**
	 * Shortcut to the Tools formatter, applied to each config message before it is sent.
	 */
	private String Text(String s) {
		return Tools.get().Text(s);
	}

	public void setModeration(Player p) {
		SPlayer sp = PlayerManager.get().getPlayer(p.getUniqueId());

		// Saved before clearPlayer wipes the inventory, because removeModeration and
		// rebackInventory put these arrays back; calling this again while already in staff mode
		// would save the tool items over the earlier kit.
		sp.setLastContent(p.getInventory().getContents());
		sp.setLastArmour(p.getInventory().getArmorContents());

		p.spigot().setCollidesWithEntities(false);
		Tools.get().clearPlayer(p, GameMode.ADVENTURE);
		// Flight is granted after clearPlayer has switched the game mode to adventure.
		p.setAllowFlight(true);
		p.setFlying(true);

		// Set before the items are built so that the vanish item's <STATUS> reads ON.
		sp.setVanished(true);

		for (Player online : Bukkit.getOnlinePlayers()) {
			if (!p.hasPermission("freshstaff.use")) {
				online.hidePlayer(p);
			}
		}

		// Players without "freshstaff.use" stop seeing the staff member, while permission holders
		// still see them.
		for (Player online : Bukkit.getOnlinePlayers()) {
			if (!online.hasPermission("freshstaff.use")) {
				online.hidePlayer(p);
			}
		}

		// The suffix is changed only when the hook is enabled in config and NametagEdit is loaded,
		// since the API call belongs to that plugin.
		if (Staff.get().getConfig().getBoolean("config.nametagEditHook.enable")) {
			if (Staff.get().getServer().getPluginManager().isPluginEnabled("NametagEdit")) {
				NametagEdit.getApi().setSuffix(p, " " + Staff.get().getConfig().getString("config.nametagEditHook.suffixVanish"));
			}
		}

		// Item entries have the form "enabled : slot : name"
		String itemCompass = Staff.get().getConfig().getString("items.compass");
		// For example "true : 4 : &bVanish <STATUS>" splits into flag "true", slot "4" and name
		// "&bVanish <STATUS>"; an entry with fewer than three parts makes the [2] index throw
		// ArrayIndexOutOfBoundsException.
		String itemInvView = Staff.get().getConfig().getString("items.inventory");
		String itemRandomTP = Staff.get().getConfig().getString("items.randomTP");
		String itemImpulso = Staff.get().getConfig().getString("items.boost");
		String itemFreeze = Staff.get().getConfig().getString("items.freezer");
		String itemVanish = Staff.get().getConfig().getString("items.vanish");
		String itemFly = Staff.get().getConfig().getString("items.fly");

		ItemStack compass = ItemBuilder.crearItem(Material.COMPASS, 1, 0,
				itemCompass.split(" : ")[2], new String[] {});

		ItemStack book = ItemBuilder.crearItem(Material.BOOK, 1, 0,
				itemInvView.split(" : ")[2], new String[] {});

		// Data value 3 on SKULL_ITEM selects the player-head variant.
		ItemStack randomTP = ItemBuilder.crearItem(Material.SKULL_ITEM, 1, 3,
				itemRandomTP.split(" : ")[2], new String[] {});

		ItemStack impulso = ItemBuilder.crearItem(Material.FISHING_ROD, 1, 0,
				itemImpulso.split(" : ")[2], new String[] {});

		ItemStack freeze = ItemBuilder.crearItem(Material.WATCH, 1, 0,
				itemFreeze.split(" : ")[2], new String[] {});

		ItemStack vanish = ItemBuilder.crearItem(Material.EYE_OF_ENDER, 1, 0,
				itemVanish.split(" : ")[2]
						.replace("<STATUS>", sp.getVanished() ? Tools.get().Text("&a&lON") : Tools.get().Text("&c&lOFF")),
				new String[] {});

		ItemStack fly = ItemBuilder.crearItem(Material.FEATHER, 1, 0,
				itemFly.split(" : ")[2]
						.replace("<STATUS>", p.getAllowFlight() ? Tools.get().Text("&a&lON") : Tools.get().Text("&c&lOFF")),
				new String[] {});

		// Boolean.valueOf is true only for "true" in any letter case, so any other flag text
		// leaves the item out; the slot text must parse as an integer or Integer.valueOf throws
		// NumberFormatException.
		if (Boolean.valueOf(itemCompass.split(" : ")[0])) {
			p.getInventory().setItem(Integer.valueOf(itemCompass.split(" : ")[1]), compass);
		}

		if (Boolean.valueOf(itemInvView.split(" : ")[0])) {
			p.getInventory().setItem(Integer.valueOf(itemInvView.split(" : ")[1]), book);
		}

		if (Boolean.valueOf(itemRandomTP.split(" : ")[0])) {
			p.getInventory().setItem(Integer.valueOf(itemRandomTP.split(" : ")[1]), randomTP);
		}

		if (Boolean.valueOf(itemImpulso.split(" : ")[0])) {
			p.getInventory().setItem(Integer.valueOf(itemImpulso.split(" : ")[1]), impulso);
		}

		if (Boolean.valueOf(itemFreeze.split(" : ")[0])) {
			p.getInventory().setItem(Integer.valueOf(itemFreeze.split(" : ")[1]), freeze);
		}

		if (Boolean.valueOf(itemVanish.split(" : ")[0])) {
			p.getInventory().setItem(Integer.valueOf(itemVanish.split(" : ")[1]), vanish);
		}

		if (Boolean.valueOf(itemFly.split(" : ")[0])) {
			p.getInventory().setItem(Integer.valueOf(itemFly.split(" : ")[1]), fly);
		}

		// Each list entry is formatted and sent as its own message; an empty list sends nothing.
		for (String msgT : Staff.get().getConfig().getStringList("enableStaffMode.messageEnabling")) {
			p.sendMessage(Text(msgT));
		}

		// <STAFF> is replaced after formatting, so the player's name is inserted without colour
		// codes being applied to it.
		if (Staff.get().getConfig().getBoolean("enableStaffMode.announceStaffService.enable")) {
			Bukkit.broadcastMessage(Tools.get().Text(Staff.get().getConfig()
					.getString("enableStaffMode.announceStaffService.message")).replace("<STAFF>", p.getName()));
		}
	}

	/**
	 * Restores the contents saved by the most recent setModeration call for this player.
	 */
	public void removeModeration(Player p) {
		SPlayer sp = PlayerManager.get().getPlayer(p.getUniqueId());

		p.spigot().setCollidesWithEntities(true);
		p.setFlying(false);
		p.setAllowFlight(false);
		// Flight is turned off before clearPlayer switches the player to survival.
		Tools.get().clearPlayer(p, GameMode.SURVIVAL);

		if (Staff.get().getConfig().getBoolean("config.nametagEditHook.enable")) {
			if (Staff.get().getServer().getPluginManager().isPluginEnabled("NametagEdit")) {
				NametagEdit.getApi().setSuffix(p, "");
			}
		}

		// Every online player is shown the staff member regardless of permission, which undoes the
		// hiding done when entering staff mode.
		for (Player online : Bukkit.getOnlinePlayers()) {
			online.showPlayer(p);
		}

		sp.setVanished(false);

		p.getInventory().setContents(sp.getLastContent());
		p.getInventory().setArmorContents(sp.getLastArmour());

		for (String msgT : Staff.get().getConfig().getStringList("disableStaffMode.messageDisabling")) {
			p.sendMessage(Text(msgT));
		}

		if (Staff.get().getConfig().getBoolean("disableStaffMode.announceStaffService.enable")) {
			Bukkit.broadcastMessage(Tools.get().Text(Staff.get().getConfig()
					.getString("disableStaffMode.announceStaffService.message")).replace("<STAFF>", p.getName()));
		}
	}

	/**
	 * Clears the inventory and armour, then writes back the arrays saved by setModeration, without
	 * changing the vanish, flight or game mode state.
	 */
	public void rebackInventory(Player p) {
		SPlayer sp = PlayerManager.get().getPlayer(p.getUniqueId());

		p.getInventory().clear();
		p.getInventory().setArmorContents(null);
		p.getInventory().setContents(sp.getLastContent());
		p.getInventory().setArmorContents(sp.getLastArmour());
	}

	/**
	 * The toggle follows the stored vanished flag rather than actual visibility; both branches
	 * play the same sound and finish by refreshing the status items.
	 */
	public void updateVanish(Player p) {
		SPlayer sp = PlayerManager.get().getPlayer(p.getUniqueId());

		if (sp.getVanished()) {
			Tools.get().playSound(p, Sound.NOTE_PLING, 1.0f, 1.0f);
			for (String msgT : Staff.get().getConfig().getStringList("vanish.disable")) {
				p.sendMessage(Text(msgT));
			}

			if (Staff.get().getConfig().getBoolean("config.nametagEditHook.enable")) {
				if (Staff.get().getServer().getPluginManager().isPluginEnabled("NametagEdit")) {
					NametagEdit.getApi().setSuffix(p, "");
				}
			}

			sp.setVanished(false);

			for (Player online : Bukkit.getOnlinePlayers()) {
				online.showPlayer(p);
			}
		} else {
			Tools.get().playSound(p, Sound.NOTE_PLING, 1.0f, 1.0f);
			for (String msgT : Staff.get().getConfig().getStringList("vanish.enable")) {
				p.sendMessage(Text(msgT));
			}

			if (Staff.get().getConfig().getBoolean("config.nametagEditHook.enable")) {
				if (Staff.get().getServer().getPluginManager().isPluginEnabled("NametagEdit")) {
					NametagEdit.getApi().setSuffix(p, " " + Staff.get().getConfig().getString("config.nametagEditHook.suffixVanish")
					);
				}
			}

			// When vanishing, only viewers lacking "freshstaff.use" hide the player, which matches
			// setModeration.
			sp.setVanished(true);

			for (Player online : Bukkit.getOnlinePlayers()) {
				if (!online.hasPermission("freshstaff.use")) {
					online.hidePlayer(p);
				}
			}
		}

		updateItems(p);
	}

	/**
	 * The branch is chosen by getAllowFlight. When flight is enabled, the player gets a velocity
	 * of 0.1 times their look direction with Y set to 2.6, which lifts them as flight starts.
	 */
	public void updateFly(Player p) {
		if (p.getAllowFlight()) {
			Tools.get().playSound(p, Sound.NOTE_PLING, 1.0f, 1.0f);
			for (String msgT : Staff.get().getConfig().getStringList("fly.disable")) {
				p.sendMessage(Text(msgT));
			}

			p.setFlying(false);
			p.setAllowFlight(false);
		} else {
			Tools.get().playSound(p, Sound.NOTE_PLING, 1.0f, 1.0f);
			for (String msgT : Staff.get().getConfig().getStringList("fly.enable")) {
				p.sendMessage(Text(msgT));
			}

			p.setAllowFlight(true);
			p.setFlying(true);
			p.setVelocity(p.getLocation().getDirection().multiply(0.1).setY(2.6));
		}

		updateItems(p);
	}

	/**
	 * Rebuilds only the vanish and fly items from the current flags, so it must run after a toggle
	 * has changed them; other tool items are left untouched.
	 */
	public void updateItems(Player p) {
		SPlayer sp = PlayerManager.get().getPlayer(p.getUniqueId());

		String itemVanish = Staff.get().getConfig().getString("items.vanish");
		String itemFly = Staff.get().getConfig().getString("items.fly");

		ItemStack vanish = ItemBuilder.crearItem(Material.EYE_OF_ENDER, 1, 0,
				itemVanish.split(" : ")[2]
						.replace("<STATUS>", sp.getVanished() ? Tools.get().Text("&a&lON") : Tools.get().Text("&c&lOFF")),
				new String[] {});

		ItemStack fly = ItemBuilder.crearItem(Material.FEATHER, 1, 0,
				itemFly.split(" : ")[2]
						.replace("<STATUS>", p.getAllowFlight() ? Tools.get().Text("&a&lON") : Tools.get().Text("&c&lOFF")),
				new String[] {});

		if (Boolean.valueOf(itemVanish.split(" : ")[0])) {
			p.getInventory().setItem(Integer.valueOf(itemVanish.split(" : ")[1]), vanish);
		}

		if (Boolean.valueOf(itemFly.split(" : ")[0])) {
			p.getInventory().setItem(Integer.valueOf(itemFly.split(" : ")[1]), fly);
		}

	}

	/**
	 * Toggles freeze on target, with p acting as the staff member. Unfreezing does not check who
	 * froze the target, so any caller can unfreeze.
	 */
	public void updateFrozen(Player p, Player target) {
		SPlayer sp = PlayerManager.get().getPlayer(p.getUniqueId());
		SPlayer st = PlayerManager.get().getPlayer(target.getUniqueId());

		if (st.getFrozen()) {
			Tools.get().playSound(p, Sound.NOTE_PLING, 1.0f, 1.0f);
			p.sendMessage(Text(Staff.PREFIX + Staff.get().getConfig()
					.getString("onUnFreeze.unfreezePlayer").replace("<PLAYER>", target.getName())));

			for (Player all : Bukkit.getOnlinePlayers()) {
				if (all.hasPermission("freshstaff.use")) {
					Tools.get().playSound(all, Sound.CHICKEN_EGG_POP, 1.0f, 1.0f);
					all.sendMessage(Text(Staff.PREFIX + Staff.get().getConfig().getString("onUnFreeze.announceStaff")
							.replace("<STAFF>", p.getName()).replace("<PLAYER>", target.getName())));
				}
			}

			Tools.get().playSound(target, Sound.NOTE_PLING, 1.0f, 1.0f);
			for (String msgT : Staff.get().getConfig().getStringList("onUnFreeze.playerMessage")) {
				target.sendMessage(Text(msgT.replace("<STAFF>", p.getName())));
			}

			st.setFrozen(false);
			// Both sides of the link are cleared together so that the target's staff reference and
			// the staff's player reference stay consistent.
			st.setFrozenStaff(null);
			sp.setFreezePlayer(null);
		} else {

			// The permission check applies only to freezing. A target holding "freshstaff.use" is
			// refused and nothing changes, but an already frozen target is unfrozen whatever its
			// permissions.
			if (target.hasPermission("freshstaff.use")) {
				Tools.get().playSound(p, Sound.ANVIL_LAND, 1.0f, 1.0f);
				p.sendMessage(Text(
						Staff.PREFIX + Staff.get().getConfig().getString("onFreeze.freezeOtherStaff")));
				return;
			}
			
			Tools.get().playSound(p, Sound.NOTE_PLING, 1.0f, 1.0f);
			p.sendMessage(Text(Staff.PREFIX + Staff.get().getConfig()
					.getString("onFreeze.freezePlayer").replace("<PLAYER>", target.getName())));

			for (Player all : Bukkit.getOnlinePlayers()) {
				if (all.hasPermission("freshstaff.use")) {
					Tools.get().playSound(all, Sound.CHICKEN_EGG_POP, 1.0f, 1.0f);
					all.sendMessage(Text(Staff.PREFIX + Staff.get().getConfig().getString("onFreeze.announceStaff")
							.replace("<STAFF>", p.getName()).replace("<PLAYER>", target.getName())));
				}
			}

			Tools.get().playSound(target, Sound.ENDERDRAGON_HIT, 1.0f, 1.0f);
			for (String msgT : Staff.get().getConfig().getStringList("onFreeze.playerMessage")) {
				target.sendMessage(Text(msgT.replace("<STAFF>", p.getName())));
			}

			// The state and both links are written only after all messages have gone out; the
			// target keeps the staff member who froze it, and the staff member keeps the target.
			st.setFrozen(true);
			st.setFrozenStaff(p);
			sp.setFreezePlayer(target);

		}
	}

}
