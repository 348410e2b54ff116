/*
 * Runs the zenvivia command and checks the exact text of each reply. With bypass on, a level 2
 * player can break a placed village block, and after bypass is off another block is refused.
 * inspect and stats report on the block looked at and the player's chunk, and enable, disable and
 * structures change and list the world's settings. A level 1 player should see the command as
 * unknown. Each test uses its own world folder, so settings one test writes do not reach another.
 */
package dev.zenvivia.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zenvivia.TestGame;
import dev.zenvivia.example.Example;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class ZenviViaCommandsTest {
	private static String run(MinecraftServer server, ServerPlayer player, String command) {
		return Example.command(server, player, command);
	}

	@Test
	void bypassLetsTheGamemasterBreakProtectedBlocksUntilTurnedOff() {
		MinecraftServer server = TestGame.server("bypass", null);
		server.overworld().placeStructure(TestGame.VILLAGE);
		ServerPlayer op = server.addPlayer("Op", 2);
		assertEquals("Structure protection bypass enabled", run(server, op, "zenvivia bypass on"));
		// x 16 and x 17 are both marked village stone in chunk 1,0. The check after bypass is
		// turned off uses x 17, because x 16 is already air by then.
		assertTrue(op.gameMode.destroyBlock(new BlockPos(16, 64, 0)));
		assertEquals("Structure protection bypass disabled", run(server, op, "zenvivia bypass off"));
		assertFalse(op.gameMode.destroyBlock(new BlockPos(17, 64, 0)));
	}

	@Test
	void inspectAndStatsReportTheMarkersThePlayerLooksAtAndStandsIn() {
		MinecraftServer server = TestGame.server("inspect", null);
		server.overworld().placeStructure(TestGame.VILLAGE);
		ServerPlayer op = server.addPlayer("Op", 2);
		// Standing at 16.5, 63, 3.5 with yaw 180 faces negative z at eye height about 64. The
		// block looked at is therefore 16, 64, 0, three blocks away.
		op.moveTo(16.5, 63, 3.5, 180, 0);
		assertEquals("Position: 16, 64, 0 | Structure marker: minecraft:village_plains | Protected now: YES",
				run(server, op, "zenvivia inspect"));
		// Chunk 1,0 holds village x 16 and x 17, so there are 2 marked blocks, both in the one
		// section that contains y 64.
		assertEquals("Current chunk: 2 marked structure blocks; 2 currently protected in 1 sections",
				run(server, op, "zenvivia stats"));
		// Yaw 0 faces positive z, away from the structure, so no block is in reach.
		op.moveTo(16.5, 63, 3.5, 0, 0);
		assertEquals("No block in range", run(server, op, "zenvivia inspect"));
	}

	@Test
	void enableAndDisableChangeTheWorldsSettingsAndStructuresListsThem() {
		MinecraftServer server = TestGame.server("configure", null);
		ServerPlayer op = server.addPlayer("Op", 2);
		assertEquals("Protected structures: all registered structures", run(server, op, "zenvivia structures"));
		// disable accepts an id without a namespace and replies with the full minecraft: id.
		// Starting from protect-all, disabling igloo leaves village_plains as an explicit list.
		assertEquals("Disabled minecraft:igloo; marked blocks update immediately", run(server, op, "zenvivia disable igloo"));
		assertEquals("Protected structures:\nminecraft:village_plains", run(server, op, "zenvivia structures"));
		assertEquals("Enabled minecraft:igloo; marked blocks update immediately", run(server, op, "zenvivia enable minecraft:igloo"));
		String settings = TestGame.read(TestGame.settings(server));
		assertTrue(settings.contains("\"protect_all\": false") && settings.contains("minecraft:igloo"), settings);
		// Enabling an already listed structure reports no change, and an id the server does not
		// register is refused by name.
		assertEquals("Enabled minecraft:village_plains (no change)", run(server, op, "zenvivia enable village_plains"));
		assertEquals("Unknown structure: minecraft:nowhere", run(server, op, "zenvivia enable nowhere"));
	}

	@Test
	void onlyGamemastersCanRunIt() {
		MinecraftServer server = TestGame.server("permissions", null);
		assertTrue(run(server, server.addPlayer("Guest", 1), "zenvivia structures").startsWith("Unknown command"));
	}
}
