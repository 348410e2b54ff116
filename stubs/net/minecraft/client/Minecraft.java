// Stand-in for Minecraft's client: its screen, font and window size, a queue of tasks for the client
// thread, and its connection to a server. Starting it runs the mods' `client` entrypoints.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.network.Connection;

public class Minecraft {
	private static Minecraft instance;
	public final Gui gui = new Gui(this);
	public final Font font = new Font();
	/**
	 * The window size is fixed here; Minecraft's follows the window and GUI scale.
	 */
	public final int width = 480;
	public final int height = 270;
	public Connection connection;
	private final Queue<Runnable> tasks = new ArrayDeque<>();

	private Minecraft() {
	}

	public static synchronized Minecraft start() {
		if (instance != null) {
			// Each call also opens a new window in Minecraft; this one only records the string, so
			// it can wait.
			throw new IllegalStateException("The client has already started");
		}
		instance = new Minecraft();
		FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)
				.forEach(ClientModInitializer::onInitializeClient);
		return instance;
	}

	public static Minecraft getInstance() {
		return instance;
	}

	public void execute(Runnable task) {
		tasks.add(task);
	}

	/** One pass of the client loop: runs the tasks queued for the client thread. */
	public void runTasks() {
		for (Runnable task; (task = tasks.poll()) != null; ) {
			task.run();
		}
	}
}
