/*
 * Handles /freeze for players: it checks the freshstaff.use permission, shows usage with a sound
 * when no argument is given, resolves the first argument to an online player, and answers with
 * config messages when that player is missing or is the sender. Otherwise it passes the sender and
 * target to StaffManager.updateFrozen. Every path returns true, so Bukkit never prints the
 * plugin.yml usage text.
 */
package club.prinolin.pl.commands;

import club.prinolin.pl.Staff;
import club.prinolin.pl.managers.StaffManager;
import club.prinolin.pl.utils.Tools;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class FreezeCMD implements CommandExecutor {
	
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
		if(cmd.getName().equalsIgnoreCase("freeze")) {
			if(!p.hasPermission("freshstaff.use")) {
				p.sendMessage(Text(Staff.PREFIX + "&cYou need permission for use this command"));
				Tools.get().playSound(p, Sound.ANVIL_LAND, 1F, 1F);
				return true;
			}
			
			if(args.length == 0) {
				Tools.get().playSound(p, Sound.CHICKEN_EGG_POP, 1F, 1F);
				p.sendMessage(Text("&7[&c&l!&7] » Usage command: &b/freeze [player]"));
				return true;
			}
			
			if(args.length > 0) {
				String name = args[0];
				// Returns null when no online player matches the name.
				Player target = Bukkit.getPlayer(name);
				
				if(target == null) {
					p.sendMessage(Text(Staff.PREFIX + Staff.get().getConfig().getString("onFreeze.playerOffline")));
					return true;
				}
				
				// Identity comparison, which works because an online player is represented by one
				// Player object.
				if(target == p) {
					p.sendMessage(Text(Staff.PREFIX + Staff.get().getConfig().getString("onFreeze.freezeYourself")));
					return true;
				}
				
				// Only the first argument is used; any further arguments are ignored.
				StaffManager.get().updateFrozen(p, target);
			}
			return true;
		}
		return true;
	}

}
