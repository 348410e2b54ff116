// The example: plays the host's part (Fabric Loader, Minecraft's server and client, Mod Menu), all of
// them stand-ins from stubs/, so that the mod can be watched at work. Run it with the README's command.
package dev.zenvivia.example;

import com.terraformersmc.modmenu.ModMenu;

import dev.zenvivia.protection.ProtectionManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.storage.LevelResource;

public final class Example {
	private Example() {
	}

	public static void main(String[] args) throws Exception {
		Path gameDir = Files.createTempDirectory("zenvivia-example");
		// Runs the mods' main entrypoints; a second launch in the same process throws
		// IllegalStateException.
		FabricLoaderImpl.launch(gameDir);
		Minecraft client = Minecraft.start();

		Registry<Structure> structures = new Registry<>();
		// The wall covers x 12 to 19 and y 64 to 67 at z 5. That is 32 stone blocks: sixteen in
		// chunk 0 (x 12 to 15) and sixteen in chunk 1 (x 16 to 19).
		List<Map.Entry<BlockPos, BlockState>> wall = new ArrayList<>();
		for (int x = 12; x < 20; x++) {
			for (int y = 64; y < 68; y++) {
				wall.add(Map.entry(new BlockPos(x, y, 5), Blocks.STONE.defaultBlockState()));
			}
		}
		Structure village = structures.register(Identifier.parse("village_plains"), new Structure(wall));
		structures.register(Identifier.parse("igloo"), new Structure(List.of()));
		structures.register(Identifier.parse("desert_pyramid"), new Structure(List.of()));
		MinecraftServer server = new MinecraftServer(gameDir.resolve("saves/Example"), "Dev", structures);
		ServerPlayer player = server.addPlayer("Dev", 2);

		server.overworld().placeStructure(village);
		// Each chunk is reached through a block inside it: chunk.x() * 16 gives x 0 and 16, the
		// first columns of chunks 0 and 1.
		for (ChunkPos chunk : List.of(new ChunkPos(0, 0), new ChunkPos(1, 0))) {
			System.out.println("Generated minecraft:village_plains; marked in chunk " + chunk + ": "
					+ ProtectionManager.data(server.overworld().getChunkAt(new BlockPos(chunk.x() * 16, 64, 5))).markedCount());
		}

		BlockPos target = new BlockPos(14, 65, 5);
		player.moveTo(14.5, 64, 2.5, 0, 0);
		// The block name read back after each attempt shows whether the block is really gone,
		// whatever destroyBlock returned.
		System.out.println("Player breaks " + target.toShortString() + ": " + player.gameMode.destroyBlock(target)
				+ " (now " + server.overworld().getBlockState(target).getBlock().getName() + ")");
		System.out.println("/zenvivia bypass on -> " + command(server, player, "zenvivia bypass on"));
		System.out.println("With bypass on, player breaks it: " + player.gameMode.destroyBlock(target)
				+ " (now " + server.overworld().getBlockState(target).getBlock().getName() + ")");
		System.out.println("/zenvivia bypass off -> " + command(server, player, "zenvivia bypass off"));
		player.moveTo(15.5, 64, 2.5, 0, 0);
		System.out.println("/zenvivia inspect -> " + command(server, player, "zenvivia inspect"));
		System.out.println("/zenvivia stats -> " + command(server, player, "zenvivia stats"));
		System.out.println("/zenvivia structures -> " + command(server, player, "zenvivia structures"));

		// Needed before the config screen, because ClientPlayNetworking.send throws and canSend
		// gives false while the client has no connection.
		Connection.open(client, player);
		// Screen is abstract, so the parent handed to Mod Menu is an empty anonymous subclass.
		Screen modsScreen = new Screen(Component.literal("Mods")) {
		};
		Screen screen = ModMenu.openConfigScreen("zenvivia", modsScreen);
		System.out.println("Config screen before the server answers:");
		show(screen);
		client.runTasks();
		System.out.println("Config screen with the server's settings:");
		show(screen);
		List<String> rows = rows(screen);
		// A row's index in rows is also its checkbox's row, since checkbox finds boxes by the
		// row's y. orElseThrow stops main if no row ends with the village id.
		click(screen, checkbox(screen, rows.indexOf(rows.stream()
				.filter(row -> row.endsWith("minecraft:village_plains")).findFirst().orElseThrow())));
		click(screen, widget(screen, "Save"));
		client.runTasks();
		System.out.println("Config screen after unchecking Plains and pressing Save:");
		show(screen);
		Path settings = server.getWorldPath(LevelResource.ROOT)
				.resolve("serverconfig/zenvivia.json");
		System.out.println("The world's settings file now holds:\n" + Files.readString(settings));
	}

	/** Runs a command line as the player; what it answered in the player's chat. */
	public static String command(MinecraftServer server, ServerPlayer player, String command) {
		// Clearing first leaves only this command's replies; with none, the result is an empty
		// string.
		player.chat.clear();
		// A line that cannot be parsed is passed to sendFailure rather than thrown.
		server.getCommands().performCommand(player.createCommandSourceStack(), command);
		return String.join(" / ", player.chat.stream().map(Component::getString).toList());
	}

	/** The text the screen draws, in order. */
	public static List<String> texts(Screen screen) {
		// A new extractor per call, so texts from earlier draws never mix in.
		GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
		screen.extractRenderState(graphics, 0, 0, 0);
		return graphics.texts;
	}

	/** The rows of the config screen's structure tree, as drawn. */
	public static List<String> rows(Screen screen) {
		// Keeps only texts carrying one of the three tree markers; titles and button labels
		// without them drop out.
		return texts(screen).stream().filter(text -> text.contains("▼ ") || text.contains("▶ ") || text.contains("  —  ")).toList();
	}

	private static void show(Screen screen) {
		List<String> texts = texts(screen);
		// The status is the text drawn right after the Structure Protection heading. Without the
		// heading, indexOf gives -1 and get(0) prints the first text instead.
		System.out.println("  status: " + texts.get(texts.indexOf("Structure Protection") + 1));
		List<String> rows = rows(screen);
		for (int row = 0; row < rows.size(); row++) {
			// checkbox throws NoSuchElementException for a row without a box. "locked" marks an
			// inactive box, which AbstractWidget.mouseClicked ignores.
			Checkbox box = checkbox(screen, row);
			System.out.println("  " + (box.selected() ? "[x] " : "[ ] ") + rows.get(row) + (box.active ? "" : " (locked)"));
		}
	}

	/** The checkbox on the given row of the config screen's tree (rows are 22 pixels apart from y 42). */
	public static Checkbox checkbox(Screen screen, int row) {
		// A row's y is 42 + row * 22, and the box sits 1 lower: row 0 at 43, row 2 at 87.
		return (Checkbox) screen.children().stream()
				.filter(widget -> widget instanceof Checkbox && widget.getY() == 42 + row * 22 + 1)
				.findFirst().orElseThrow();
	}

	public static AbstractWidget widget(Screen screen, String label) {
		// Returns the first widget whose message text equals label exactly; throws
		// NoSuchElementException if none does.
		return screen.children().stream()
				.filter(widget -> widget.getMessage().getString().equals(label)).findFirst().orElseThrow();
	}

	public static void click(Screen screen, AbstractWidget widget) {
		// Clicks one pixel inside the top-left corner with button 0. The result is dropped, so a
		// click on an inactive widget silently does nothing.
		screen.mouseClicked(new MouseButtonEvent(widget.getX() + 1, widget.getY() + 1, 0), false);
	}
}
