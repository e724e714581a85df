/*
 * Runs each command as a player against the shared test server, checking the chat the players
 * receive and, for the console, the log. One test also checks the startup lines and files written
 * when the plug-in is enabled. Staff are made operators by join; plain players have no
 * permissions. Every test uses its own player names, so chat and log searches do not collide
 * across tests.
 */
package club.prinolin.pl;

import static club.prinolin.pl.TestServer.await;
import static club.prinolin.pl.TestServer.command;
import static club.prinolin.pl.TestServer.join;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The commands, run by test clients in the real server.
 */
public class StaffIT {

	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start();
	}

	@Test
	public void enableWritesConfigAndReloadMakesRecordsForOnlinePlayers() throws Exception {
		// Searches from index 0, over the whole log since the server started.
		assertTrue(TestServer.logged(0, "Version: 1.0"));
		assertTrue(TestServer.logged(0, "Your NMS is compatible!"));
		assertTrue(new File(TestServer.DIR, "plugins/Staff/config.yml").isFile());

		try (Client p = join("reloader", true)) {
			command("reload", "Reload complete.");
			// The fixed pause gives the reloaded plug-in time to come up before the command is
			// tried.
			Thread.sleep(2000);
			p.chat("/staffmode");
			p.awaitChat("Staff mode enabled.");
		}
	}

	@Test
	public void staffModeOnAndOff() throws Exception {
		try (Client staff = join("modeStaff", true); Client viewer = join("modeViewer", false)) {
			// Own stone is given first, so the test can check that it comes back when staff mode
			// is turned off.
			command("give modeStaff stone 3", "Given");
			await("own stone", () -> staff.hotbar[0] == 1);
			await("staff seen", () -> viewer.seen.contains(staff.entityId));

			staff.chat("/staffmode");
			staff.awaitChat("Staff mode enabled.");
			viewer.awaitChat("modeStaff is now in staff service.");
			// compass, book, skull, rod, watch, two empty slots, eye of ender (vanish), feather (fly)
			int[] kit = {345, 340, 397, 346, 347, -1, -1, 381, 288};
			await("the kit", () -> Arrays.equals(staff.hotbar, kit));
			await("flying", () -> (staff.abilities & 6) == 6);
			await("staff hidden", () -> !viewer.seen.contains(staff.entityId));
			// The team is named after the player; the expected suffix is grey [V] after a space.
			await("suffix", () -> " \u00a77[V]".equals(viewer.suffixes.get("modeStaff")));

			staff.chat("/staffmode");
			staff.awaitChat("Staff mode disabled.");
			viewer.awaitChat("modeStaff has left staff service.");
			// Stone back in entry 0 and entry 7 empty mean the kit has been replaced by the own
			// inventory.
			await("own inventory", () -> staff.hotbar[0] == 1 && staff.hotbar[7] == -1);
			await("not flying", () -> (staff.abilities & 6) == 0);
			await("staff seen again", () -> viewer.seen.contains(staff.entityId));
		}
	}

	@Test
	public void staffListShowsEachStaffMemberWithService() throws Exception {
		// Both players are operators, but only listOn turns staff mode on, so the list shows one
		// ON and one OFF.
		try (Client on = join("listOn", true); Client off = join("listOff", true)) {
			on.chat("/staffmode");
			on.awaitChat("Staff mode enabled.");
			on.chat("/stafflist");
			on.awaitChat("Staff online");
			on.awaitChat("listOn - ON");
			on.awaitChat("listOff - OFF");
			on.awaitChat("--------------------------");
		}
	}

	@Test
	public void freezeChecksThenFreezesAndUnfreezes() throws Exception {
		try (Client staff = join("frzStaff", true); Client other = join("frzOther", true);
				Client target = join("frzTarget", false)) {
			// The checks are tried in order: no argument, a player who is offline, oneself,
			// another operator; only then comes the freeze.
			staff.chat("/freeze");
			staff.awaitChat("Usage command: /freeze [player]");
			staff.chat("/freeze nobody");
			staff.awaitChat("That player is not online.");
			staff.chat("/freeze frzStaff");
			staff.awaitChat("You cannot freeze yourself.");
			staff.chat("/freeze frzOther");
			staff.awaitChat("You cannot freeze another staff member.");

			staff.chat("/freeze frzTarget");
			staff.awaitChat("You froze frzTarget.");
			other.awaitChat("frzStaff froze frzTarget.");
			target.awaitChat("You have been frozen by frzStaff.");

			staff.chat("/freeze frzTarget");
			staff.awaitChat("You unfroze frzTarget.");
			other.awaitChat("frzStaff unfroze frzTarget.");
			target.awaitChat("You have been unfrozen by frzStaff.");
		}
	}

	@Test
	public void commandsRefuseTheConsoleAndPlayersWithoutPermission() throws Exception {
		try (Client p = join("noPerm", false)) {
			for (String cmd : new String[] {"staffmode", "stafflist", "freeze noPerm"}) {
				// The console's refusal is checked in the log, then the same command is sent by a
				// player without permission.
				command(cmd, "Comando unico para jugadores");
				p.chat("/" + cmd);
				p.awaitChat("You need permission for use this command");
			}
		}
	}

}
