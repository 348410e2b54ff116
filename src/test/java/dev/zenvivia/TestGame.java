package dev.zenvivia;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.storage.LevelResource;

/** Starts the game once per test JVM in a temporary folder, through the stand-in loader, as the game would. */
public final class TestGame {
	/**
	 * Set when TestGame is first used, so the game starts once per JVM and every test class shares
	 * this folder.
	 */
	public static final Path DIR = start();
	/** Stone at x 14 to 17, y 64, z 0, then air at x 14: one block left in chunk 0,0 and two in chunk 1,0. */
	public static final Structure VILLAGE = new Structure(List.of(
			Map.entry(new BlockPos(14, 64, 0), Blocks.STONE.defaultBlockState()),
			Map.entry(new BlockPos(15, 64, 0), Blocks.STONE.defaultBlockState()),
			Map.entry(new BlockPos(16, 64, 0), Blocks.STONE.defaultBlockState()),
			Map.entry(new BlockPos(17, 64, 0), Blocks.STONE.defaultBlockState()),
			Map.entry(new BlockPos(14, 64, 0), Blocks.AIR.defaultBlockState())));

	private TestGame() {
	}

	/**
	 * A static initializer cannot throw checked exceptions, so an IOException here is rethrown
	 * unchecked and makes TestGame fail to load for every test.
	 */
	private static Path start() {
		try {
			Path dir = Files.createTempDirectory("zenvivia-test");
			FabricLoaderImpl.launch(dir);
			return dir;
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
	}

	/**
	 * Synchronized so that concurrent callers never start two clients; a running client is reused.
	 */
	public static synchronized Minecraft client() {
		return Minecraft.getInstance() != null ? Minecraft.getInstance() : Minecraft.start();
	}

	/** A server on the world folder `world` with minecraft:village_plains (VILLAGE) and minecraft:igloo registered. */
	public static MinecraftServer server(String world, String owner) {
		// Each call builds a fresh registry, so each server sees exactly these two structures.
		Registry<Structure> structures = new Registry<>();
		structures.register(Identifier.parse("village_plains"), VILLAGE);
		structures.register(Identifier.parse("igloo"), new Structure(List.of()));
		// Worlds live under DIR/saves, so reusing a world name reopens the same folder; tests rely
		// on this to reload a world.
		return new MinecraftServer(DIR.resolve("saves").resolve(world), owner, structures);
	}

	public static Path settings(MinecraftServer server) {
		return server.getWorldPath(LevelResource.ROOT).resolve("serverconfig/zenvivia.json");
	}

	public static String read(Path file) {
		try {
			return Files.readString(file);
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
	}

	public static void write(Path file, String text) {
		try {
			// Missing parents such as serverconfig are created first, because writeString fails
			// when the folder does not exist.
			Files.createDirectories(file.getParent());
			Files.writeString(file, text);
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
	}
}
