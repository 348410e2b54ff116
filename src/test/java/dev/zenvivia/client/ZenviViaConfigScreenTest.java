/*
 * Drives the mod's config screen as Mod Menu opens it. Offline, the screen edits the template in
 * the game's config folder; connected, it edits that world's settings over the network. Rows are
 * compared as text, with ▼ for an open group, ▶ for a folded one and the group's structure count
 * in brackets. Clicks, scrolls and drags are sent as mouse events at fixed coordinates.
 * settingsAfter sends UpdateConfigPayload without the screen, so the server's own checks are
 * tested. Both tests share TestGame's single client and reopen its connection as needed.
 */
package dev.zenvivia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.terraformersmc.modmenu.ModMenu;

import dev.zenvivia.TestGame;
import dev.zenvivia.config.ZenviViaConfig;
import dev.zenvivia.example.Example;
import dev.zenvivia.network.UpdateConfigPayload;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class ZenviViaConfigScreenTest {
	private static final Minecraft CLIENT = TestGame.client();
	/**
	 * An empty screen standing in as the mods list, so the test can check that Done returns to
	 * this exact instance.
	 */
	private static final Screen MODS = new Screen(Component.literal("Mods")) {
	};

	/**
	 * Opens a connection for the given player and sends the ids straight from the client. runTasks
	 * then lets the server handle the payload. The settings file comes back with all whitespace
	 * removed, so it compares as compact JSON.
	 */
	private static String settingsAfter(MinecraftServer server, ServerPlayer player, List<Identifier> enabled) {
		Connection.open(CLIENT, player);
		ClientPlayNetworking.send(new UpdateConfigPayload(enabled));
		CLIENT.runTasks();
		return TestGame.read(TestGame.settings(server)).replaceAll("\\s", "");
	}

	@Test
	void offlineItEditsTheTemplateInAFoldableScrollableTree() {
		// Clearing the connection puts the client offline, the case in which the screen edits the
		// template.
		CLIENT.connection = null;
		Path template = TestGame.DIR.resolve("config/zenvivia.json");
		String before = TestGame.read(template);
		Screen screen = ModMenu.openConfigScreen("zenvivia", MODS);
		assertEquals(List.of("▼ Overworld (29)", "  ▼ Villages (5)"), Example.rows(screen).subList(0, 2));
		// Saving with nothing changed must leave the template text exactly as it was.
		Example.click(screen, Example.widget(screen, "Save"));
		assertEquals(before, TestGame.read(template));

		// Checkbox 1 is on the Villages row. Clearing it and saving turns protect_all off and
		// lists every other structure, such as towers:tower and minecraft:igloo, with no village_
		// id left.
		Example.click(screen, Example.checkbox(screen, 1));
		Example.click(screen, Example.widget(screen, "Save"));
		String saved = TestGame.read(template);
		assertTrue(saved.contains("\"protect_all\": false") && saved.contains("towers:tower")
				&& saved.contains("minecraft:igloo") && !saved.contains("village_"), saved);

		// The click at x 20, y 47 falls on the Overworld row and folds it, as the next check
		// shows.
		screen.mouseClicked(new MouseButtonEvent(20, 47, 0), false);
		assertEquals("▶ Overworld (29)", Example.rows(screen).get(0));
		screen.mouseScrolled(100, 100, 0, -1);
		assertEquals("  ▶ Towers (1)", Example.rows(screen).get(7));
		// The click at x 470, y 43 and the drag to y 217, 174 pixels lower, use the same column.
		// They are expected to leave the same rows as the wheel did: folded Overworld at row 0 and
		// folded Towers at row 7.
		screen.mouseClicked(new MouseButtonEvent(470, 43, 0), false);
		assertEquals("▶ Overworld (29)", Example.rows(screen).get(0));
		screen.mouseDragged(new MouseButtonEvent(470, 217, 0), 0, 174);
		assertEquals("  ▶ Towers (1)", Example.rows(screen).get(7));
		// Releasing the button must end the drag the press began.
		screen.mouseReleased(new MouseButtonEvent(470, 217, 0));
		assertFalse(screen.isDragging());

		Example.click(screen, Example.widget(screen, "Done"));
		assertSame(MODS, CLIENT.gui.screen());
	}

	@Test
	void connectedItEditsTheWorldsSettingsOnlyForTheOwnerOrAGamemaster() {
		// Dev owns this world, and its settings start as protect_all true.
		MinecraftServer server = TestGame.server("synced", "Dev");
		TestGame.write(TestGame.settings(server), "{\"protect_all\": true}");
		// Guest joins at level 0 and is not the owner, so the screen should be read-only.
		Connection.open(CLIENT, server.addPlayer("Guest", 0));
		Screen screen = ModMenu.openConfigScreen("zenvivia", MODS);
		// The tree starts as a loading text and fills only after runTasks lets the server's reply
		// through.
		assertTrue(Example.texts(screen).contains("Loading server structures..."));
		CLIENT.runTasks();
		// The server lists only its two registered structures: village_plains under Villages, and
		// igloo as the one entry in the folded Temples and Huts group.
		assertEquals(List.of("▼ Overworld (2)", "  ▼ Villages (1)", "    Plains  —  minecraft:village_plains",
				"  ▶ Temples and Huts (1)"), Example.rows(screen));
		assertTrue(Example.texts(screen).contains("Server operator permission required"));
		// Checkbox 2 is the Plains row, and it is disabled for this guest.
		assertFalse(Example.checkbox(screen, 2).active);
		String settings = TestGame.read(TestGame.settings(server)).replaceAll("\\s", "");
		// Even a client that bypasses the screen and sends an empty list must leave a level 0
		// guest's world file unchanged.
		assertEquals(settings, settingsAfter(server, server.addPlayer("Guest", 0), List.of()));

		// Dev is only level 0 but owns the world, and that is enough to edit. Clearing Plains from
		// the all-protected state leaves igloo as the only protected structure.
		Connection.open(CLIENT, server.addPlayer("Dev", 0));
		screen = ModMenu.openConfigScreen("zenvivia", MODS);
		CLIENT.runTasks();
		assertTrue(Example.texts(screen).contains("Editing this world's settings"));
		Example.click(screen, Example.checkbox(screen, 2));
		Example.click(screen, Example.widget(screen, "Save"));
		assertEquals(Set.of(Identifier.parse("igloo")), ZenviViaConfig.get(server).protectedStructures());

		// On a world with no owner, a level 2 player's list is applied. protect_all becomes false,
		// towers:unknown is dropped because the server neither registers it nor has it in the
		// file, and towers:removed is kept because the file already listed it.
		MinecraftServer dedicated = TestGame.server("dedicated", null);
		TestGame.write(TestGame.settings(dedicated), "{\"protected_structures\": [\"towers:removed\"]}");
		assertEquals("{\"protect_all\":false,\"protected_structures\":[\"minecraft:village_plains\",\"towers:removed\"]}",
				settingsAfter(dedicated, dedicated.addPlayer("Op", 2), List.of(Identifier.parse("village_plains"),
						Identifier.parse("towers:removed"), Identifier.parse("towers:unknown"))));
	}
}
