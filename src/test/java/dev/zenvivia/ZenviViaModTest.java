/*
 * Checks the mod's start-up and how each world gets its settings. Launching the game through
 * TestGame is expected to write a template that protects everything, add zenvivia$ methods to four
 * game classes and register the receiver for config requests. A template changed on disk should be
 * reloaded and copied into a new world's serverconfig file, and later template changes must not
 * reach that world. A world file with bad ids or broken JSON should still yield settings. All
 * tests share one game and one template file under TestGame.DIR, so a template rewritten here is
 * what later reads in the same JVM see.
 */
package dev.zenvivia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zenvivia.config.ZenviViaConfig;
import dev.zenvivia.example.Example;
import dev.zenvivia.network.RequestConfigPayload;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import org.junit.jupiter.api.Test;

class ZenviViaModTest {
	private static final Path TEMPLATE = TestGame.DIR.resolve("config/zenvivia.json");
	/**
	 * Read when the class loads, before this class's tests rewrite the template, so it keeps what
	 * start-up wrote.
	 */
	private static final String WRITTEN_AT_START = TestGame.read(TEMPLATE);

	@Test
	void startWritesTheTemplateWeavesTheMixinsAndRegistersTheRest() {
		assertTrue(WRITTEN_AT_START.contains("\"protect_all\": true")
				&& WRITTEN_AT_START.contains("\"protected_structures\": []"), WRITTEN_AT_START);
		// A target counts as woven when at least one of its declared methods has zenvivia$ in its
		// name.
		for (Class<?> target : new Class<?>[] {Level.class, ServerPlayerGameMode.class, StructureStart.class, WorldGenRegion.class}) {
			assertTrue(Arrays.stream(target.getDeclaredMethods()).anyMatch(method -> method.getName().contains("zenvivia$")),
					target + " is not woven");
		}
		assertTrue(ServerPlayNetworking.hasGlobalReceiver(RequestConfigPayload.TYPE));
		MinecraftServer server = TestGame.server("start", "Dev");
		// The player is added at level 2, the level the command tests accept, and protect_all true
		// in the template makes the list read as all registered structures.
		assertEquals("Protected structures: all registered structures",
				Example.command(server, server.addPlayer("Dev", 2), "zenvivia structures"));
	}

	@Test
	void presentTemplateIsReadAndCopiedToEachNewWorldOnce() {
		// The new template only takes effect after loadTemplate. The expected Snapshot gives the
		// id set first and protect_all second, and a bare "igloo" parses to minecraft:igloo.
		TestGame.write(TEMPLATE, "{\"protect_all\": false, \"protected_structures\": [\"minecraft:igloo\"]}");
		ZenviViaConfig.loadTemplate();
		assertEquals(new ZenviViaConfig.Snapshot(Set.of(Identifier.parse("igloo")), false), ZenviViaConfig.template());

		// A world with no settings file gets the template's settings, and the next lines expect
		// them written into that world's own file.
		MinecraftServer server = TestGame.server("copied", null);
		assertEquals(ZenviViaConfig.template(), ZenviViaConfig.get(server));
		String copy = TestGame.read(TestGame.settings(server));
		assertTrue(copy.contains("minecraft:igloo"), copy);

		// Once the world has its own file, a template with protect_all true must not reach it: a
		// fresh server on the same folder still reads false, and the copy's text is unchanged.
		TestGame.write(TEMPLATE, "{\"protect_all\": true}");
		ZenviViaConfig.loadTemplate();
		assertFalse(ZenviViaConfig.get(TestGame.server("copied", null)).protectAll());
		assertEquals(copy, TestGame.read(TestGame.settings(server)));
	}

	@Test
	void invalidIdsAreSkippedAndAnUnreadableFileFallsBackToTheTemplate() {
		MinecraftServer server = TestGame.server("invalid", null);
		// "Not An Id" contains spaces and capitals, so it is no valid identifier; only that entry
		// should be dropped, not the whole file.
		TestGame.write(TestGame.settings(server), "{\"protected_structures\": [\"minecraft:igloo\", \"Not An Id\"]}");
		assertEquals(Set.of(Identifier.parse("igloo")), ZenviViaConfig.get(server).protectedStructures());

		MinecraftServer broken = TestGame.server("broken", null);
		// Broken JSON makes the file unreadable, so the expected settings are the current
		// template's.
		TestGame.write(TestGame.settings(broken), "{ not json");
		assertEquals(ZenviViaConfig.template(), ZenviViaConfig.get(broken));
	}
}
