// Stand-in for Minecraft's Connection: links a client to the player it plays as on a server, in one JVM.
package net.minecraft.network;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

public record Connection(Minecraft client, ServerPlayer player) {
	public static Connection open(Minecraft client, ServerPlayer player) {
		Connection connection = new Connection(client, player);
		client.connection = connection;
		player.connection = connection;
		return connection;
	}
}
