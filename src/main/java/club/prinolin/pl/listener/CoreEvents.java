/*
 * Bukkit listener for joins, quits, right-clicks with an item, right-clicks on an entity and
 * moves. Each handler reads the player's record from the shared PlayerManager and passes staff
 * actions to StaffManager. The join handler creates the record that the other handlers look up,
 * and they do nothing for a player who has no record. A frozen flag, toggled through the watch
 * item, is enforced in onMove.
 */
package club.prinolin.pl.listener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import club.prinolin.pl.data.PlayerManager;
import club.prinolin.pl.data.SPlayer;
import club.prinolin.pl.managers.StaffManager;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Player records on join, the staff items, frozen players and leaving in staff mode.
 */
public class CoreEvents implements Listener {

	private Random random = new Random();

	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		// A fresh record replaces any record left from an earlier session, so nothing carries over
		// from before the join.
		PlayerManager.get().createPlayer(p);

		// Staff members who are vanished stay hidden from players without freshstaff.use.
		if (!p.hasPermission("freshstaff.use")) {
			// The joining player is also in this list, but is hidden only if their own new record
			// reads as vanished.
			for (Player online : Bukkit.getOnlinePlayers()) {
				SPlayer so = PlayerManager.get().getPlayer(online.getUniqueId());
				if (so != null && so.getVanished()) {
					p.hidePlayer(online);
				}
			}
		}
	}

	/**
	 * The server saves the inventory after this event, so the saved one is the player's own.
	 */
	@EventHandler
	public void onQuit(PlayerQuitEvent e) {
		SPlayer sp = PlayerManager.get().getPlayer(e.getPlayer().getUniqueId());
		if (sp != null && sp.getStaffMode()) {
			StaffManager.get().rebackInventory(e.getPlayer());
		}
	}

	@EventHandler
	public void onInteract(PlayerInteractEvent e) {
		Player p = e.getPlayer();
		SPlayer sp = PlayerManager.get().getPlayer(p.getUniqueId());
		// Acts only on right-clicks, in the air or on a block, with an item in hand, by a player
		// in staff mode; all other clicks keep their normal effect.
		if (sp == null || !sp.getStaffMode() || e.getItem() == null
				|| (e.getAction() != Action.RIGHT_CLICK_AIR && e.getAction() != Action.RIGHT_CLICK_BLOCK)) {
			return;
		}

		switch (e.getItem().getType()) {
		case EYE_OF_ENDER:
			StaffManager.get().updateVanish(p);
			break;
		case FEATHER:
			StaffManager.get().updateFly(p);
			break;
		case SKULL_ITEM:
			// The online players are copied into a new list so the clicking player can be removed
			// from it. With nobody else online nothing happens, but the click is still cancelled
			// below.
			List<Player> others = new ArrayList<Player>(Bukkit.getOnlinePlayers());
			others.remove(p);
			if (!others.isEmpty()) {
				p.teleport(others.get(random.nextInt(others.size())));
			}
			break;
		case FISHING_ROD:
			p.setVelocity(p.getLocation().getDirection().multiply(2));
			break;
		case COMPASS:
			// getTargetBlock looks up to 100 blocks ahead; an AIR result means nothing solid was
			// hit, so no teleport happens.
			Block b = p.getTargetBlock((Set<Material>) null, 100);
			if (b.getType() != Material.AIR) {
				// Lands on the centre of the block's top and keeps the facing direction: a block
				// at (40, 3, 42) gives (40.5, 4, 42.5).
				p.teleport(b.getLocation().add(0.5, 1, 0.5).setDirection(p.getLocation().getDirection()));
			}
			break;
		default:
			// Items outside the kit return before the cancel, so they keep their normal use.
			return;
		}
		// Cancelling stops the kit item's own vanilla use from happening as well as the staff
		// action.
		e.setCancelled(true);
	}

	@EventHandler
	public void onInteractEntity(PlayerInteractEntityEvent e) {
		Player p = e.getPlayer();
		SPlayer sp = PlayerManager.get().getPlayer(p.getUniqueId());
		if (sp == null || !sp.getStaffMode() || !(e.getRightClicked() instanceof Player)) {
			return;
		}

		Player target = (Player) e.getRightClicked();
		// Only the watch and the book act on a clicked player; with any other item the event is
		// left uncancelled.
		if (p.getItemInHand().getType() == Material.WATCH) {
			e.setCancelled(true);
			StaffManager.get().updateFrozen(p, target);
		} else if (p.getItemInHand().getType() == Material.BOOK) {
			e.setCancelled(true);
			p.openInventory(target.getInventory());
		}
	}

	/**
	 * A frozen player's move that changes position is turned back; turning the head alone is let through.
	 */
	@EventHandler
	public void onMove(PlayerMoveEvent e) {
		SPlayer sp = PlayerManager.get().getPlayer(e.getPlayer().getUniqueId());
		if (sp != null && sp.getFrozen() && e.getFrom().distanceSquared(e.getTo()) > 0) {
			e.setTo(e.getFrom());
		}
	}

}
