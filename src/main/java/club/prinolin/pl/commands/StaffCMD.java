/*
 * Toggles staff mode for the sending player: with freshstaff.use, it flips the SPlayer staff flag,
 * plays a distinct sound for each direction, and calls StaffManager.setModeration or
 * removeModeration to match the new state.
 */
package club.prinolin.pl.commands;

import club.prinolin.pl.Staff;
import club.prinolin.pl.data.PlayerManager;
import club.prinolin.pl.data.SPlayer;
import club.prinolin.pl.managers.StaffManager;
import club.prinolin.pl.utils.Tools;

import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class StaffCMD implements CommandExecutor {
	
	private String Text(String s) {
		return Tools.get().Text(s);
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(!(sender instanceof Player)) {
			sender.sendMessage(Text("&4&lERROR: &cComando unico para jugadores..."));
			return true;
		}
		
		Player p = (Player) sender;
		// Looked up before the permission check, so a record must exist for the sender; the
		// startup task in Staff creates one for each player online at enable.
		SPlayer sp = PlayerManager.get().getPlayer(p.getUniqueId());
		if(cmd.getName().equalsIgnoreCase("staffmode")) {
			if(!p.hasPermission("freshstaff.use")) {
				p.sendMessage(Text(Staff.PREFIX + "&cYou need permission for use this command"));
				Tools.get().playSound(p, Sound.ANVIL_LAND, 1F, 1F);
				return true;
			}
			
			// The flag is updated before the StaffManager call in both branches.
			if(sp.getStaffMode() == false) {
				Tools.get().playSound(p, Sound.LEVEL_UP, 1F, 1F);
				sp.setStaffMode(true);
				StaffManager.get().setModeration(p);
			} else {
				Tools.get().playSound(p, Sound.BAT_TAKEOFF, 1F, 1F);
				sp.setStaffMode(false);
				StaffManager.get().removeModeration(p);
			}
			return true;
		}
		return true;
	}

}
