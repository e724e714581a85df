/*
 * Runs the listener's behaviour from the outside on the shared test server. A staff client turns
 * on staff mode and then selects kit slots and right-clicks; a second plain client observes the
 * result. The state changes show up in the fields Client records, and each test waits for them
 * with await. Every test uses its own player names, so searches over the shared log and chat
 * cannot pick up another test's lines.
 */
package club.prinolin.pl;

import static club.prinolin.pl.TestServer.await;
import static club.prinolin.pl.TestServer.command;
import static club.prinolin.pl.TestServer.join;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The listener: the kit items, frozen players, joining and leaving, through test clients in the real server.
 */
public class CoreEventsIT {

	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start();
	}

	/**
	 * Returns only after staff mode is confirmed, so the kit is already in the hotbar.
	 */
	private static Client staffMode(String name) throws Exception {
		Client staff = join(name, true);
		staff.chat("/staffmode");
		staff.awaitChat("Staff mode enabled.");
		return staff;
	}

	@Test
	public void vanishAndFlyItemsToggle() throws Exception {
		try (Client staff = staffMode("itemStaff"); Client viewer = join("itemViewer", false)) {
			// Slot 7 holds the eye of ender. Staff mode starts vanished, so the first use makes
			// the staff member visible.
			staff.hold(7);
			staff.useItem();
			staff.awaitChat("You are visible again.");
			await("staff seen", () -> viewer.seen.contains(staff.entityId));
			staff.useItem();
			staff.awaitChat("You are now vanished.");
			await("staff hidden", () -> !viewer.seen.contains(staff.entityId));

			// Slot 8 holds the feather. Staff mode starts flying, so the first use turns flight
			// off; a value of 6 means both ability bits are set.
			staff.hold(8);
			staff.useItem();
			staff.awaitChat("Flight disabled.");
			await("not flying", () -> (staff.abilities & 6) == 0);
			staff.useItem();
			staff.awaitChat("Flight enabled.");
			await("flying", () -> (staff.abilities & 6) == 6);
		}
	}

	@Test
	public void bookAndFreezerOnAPlayerAndFrozenPlayerCannotMove() throws Exception {
		try (Client staff = staffMode("useStaff"); Client target = join("useTarget", false)) {
			// The count is taken before the teleport so that only a new position packet satisfies
			// the wait.
			int teleports = target.positions;
			command("tp useTarget useStaff");
			await("target beside staff", () -> target.positions > teleports);

			staff.hold(1);
			staff.useOn(target.entityId);
			await("inventory window", () -> staff.windowOpened);

			staff.hold(4);
			staff.useOn(target.entityId);
			target.awaitChat("You have been frozen by useStaff.");
			int before = target.positions;
			target.moveBy(3, 0);
			// A move that is turned back comes to the client as one more position packet.
			await("move turned back", () -> target.positions > before);

			staff.useOn(target.entityId);
			target.awaitChat("You have been unfrozen by useStaff.");
			int after = target.positions;
			target.moveBy(3, 0);
			// Nothing can be awaited to show that no correction came, so the test waits a fixed
			// second and then checks the count.
			Thread.sleep(1000);
			assertEquals("the move stands", after, target.positions);
		}
	}

	@Test
	public void skullRodAndCompassMoveTheStaffMember() throws Exception {
		try (Client staff = staffMode("toolStaff"); Client other = join("toolOther", false)) {
			command("tp toolOther 40 4 40", "Teleported");
			staff.hold(2);
			staff.useItem();
			// Tests for the block centre, 40.5, where the other player stands after the teleport.
			await("at the other player", () -> Math.abs(staff.x - 40.5) < 0.01 && Math.abs(staff.z - 40.5) < 0.01);

			staff.hold(3);
			staff.useItem();
			await("pushed", () -> staff.pushed);

			// Facing south (+z), looking 30 degrees down: the block looked at is about three blocks ahead.
			staff.hold(0);
			staff.look(0, 30);
			staff.useItem();
			// On the flat world, standing on top of the block that was looked at puts y at exactly
			// 4.
			await("on the block looked at", () -> staff.z > 42 && staff.y == 4);
		}
	}

	@Test
	public void vanishedStaffIsHiddenFromPlayersWhoJoinLater() throws Exception {
		try (Client staff = staffMode("hideStaff"); Client late = join("hideLate", false)) {
			// Still vanished from staffMode, so the player who joins later never gets the staff
			// member listed.
			assertFalse(late.listed.contains("hideStaff"));
			// A second /staffmode turns staff mode off, which shows the staff member again.
			staff.chat("/staffmode");
			await("staff shown", () -> late.listed.contains("hideStaff") && late.seen.contains(staff.entityId));
		}
	}

	@Test
	public void leavingInStaffModeKeepsOwnInventory() throws Exception {
		Client staff = join("leaveStaff", true);
		command("give leaveStaff stone 3", "Given");
		await("own stone", () -> staff.hotbar[0] == 1);
		staff.chat("/staffmode");
		staff.awaitChat("Staff mode enabled.");
		staff.close();
		// The test waits for the server's leave line, so the quit handler has run before the same
		// name rejoins.
		await("left", () -> TestServer.logged(0, "leaveStaff left the game"));
		try (Client again = join("leaveStaff", false)) {
			// Stone in entry 0 and an empty entry 7 show the own inventory came back without the
			// kit.
			await("own inventory", () -> again.hotbar[0] == 1 && again.hotbar[7] == -1);
		}
	}

}
