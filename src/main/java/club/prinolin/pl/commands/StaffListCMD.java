/*
 * Handles /stafflist: with freshstaff.command.stafflist, it sends the sender a header, one line
 * per online player holding freshstaff.use, and a footer, all taken from config. Each line fills
 * the "staffList.list" template, replacing <STAFF> with the display name and <SERVICE> with the
 * enable or disable text that getService chooses from that player's staff mode.
 */
package club.prinolin.pl.commands;

import club.prinolin.pl.Staff;
import club.prinolin.pl.data.PlayerManager;
import club.prinolin.pl.data.SPlayer;
import club.prinolin.pl.utils.Tools;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class StaffListCMD implements CommandExecutor {
	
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
		if(cmd.getName().equalsIgnoreCase("stafflist")) {
			if(!p.hasPermission("freshstaff.command.stafflist")) {
				p.sendMessage(Text(Staff.PREFIX + "&cYou need permission for use this command"));
				Tools.get().playSound(p, Sound.ANVIL_LAND, 1F, 1F);
				return true;
			}
			
			p.sendMessage(Text(Staff.get().getConfig().getString("staffList.header")));
			
			// Example: with three players online and one of them holding freshstaff.use and in
			// staff mode, the sender gets the header, one line with the enable text, then the
			// footer.
			for(Player online : Bukkit.getOnlinePlayers()) {
				if(online.hasPermission("freshstaff.use")) {
					// Substitution happens before Text runs over the whole line; the <SERVICE>
					// value has already passed through Text in getService.
					p.sendMessage(Text(Staff.get().getConfig().getString("staffList.list")
							.replace("<STAFF>", online.getDisplayName())
							.replace("<SERVICE>", getService(online))));
				}
			}
			
			p.sendMessage(Text(Staff.get().getConfig().getString("staffList.footer")));
			return true;
		}
		return true;
	}
	
	/**
	 * Requires a PlayerManager record for p; its boxed staff flag is unboxed in the if test.
	 */
	public String getService(Player p) {
		SPlayer sp = PlayerManager.get().getPlayer(p.getUniqueId());
		if(sp.getStaffMode()) {
			return Text(Staff.get().getConfig().getString("staffList.variables.SERVICE.enable"));
		} else {
			return Text(Staff.get().getConfig().getString("staffList.variables.SERVICE.disable"));
		}
	}

}
