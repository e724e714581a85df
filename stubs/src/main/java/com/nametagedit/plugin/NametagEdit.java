// Stand-in for the NametagEdit plug-in, which no registry serves (see stubs/pom.xml).
package com.nametagedit.plugin;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/**
 * Stand-in for the NametagEdit plug-in, which no registry serves: only the calls this project makes.
 * The suffix is shown on the player's name tag through a team, named after the player, on the main
 * scoreboard.
 */
public class NametagEdit extends JavaPlugin {

	private static NametagEdit api;

	@Override
	public void onEnable() {
		api = this;
	}

	public static NametagEdit getApi() {
		return api;
	}

	/**
	 * Colour codes with & are translated; an empty suffix removes the player's team.
	 */
	public void setSuffix(Player player, String suffix) {
		Scoreboard board = getServer().getScoreboardManager().getMainScoreboard();
		Team team = board.getTeam(player.getName());
		if (suffix.isEmpty()) {
			if (team != null) {
				team.unregister();
			}
			return;
		}
		if (team == null) {
			team = board.registerNewTeam(player.getName());
		}
		team.setSuffix(ChatColor.translateAlternateColorCodes('&', suffix));
		team.addPlayer(player);
	}

}
