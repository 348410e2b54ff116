// Stand-in for Fabric API's ClientPlayNetworking: the client's payload receivers, and sending to the
// server the client is connected to.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
	private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

	private ClientPlayNetworking() {
	}

	public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(
			CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
		return RECEIVERS.putIfAbsent(type, handler) == null;
	}

	public static boolean canSend(CustomPacketPayload.Type<?> type) {
		return Minecraft.getInstance().connection != null && ServerPlayNetworking.hasGlobalReceiver(type);
	}

	public static void send(CustomPacketPayload payload) {
		Connection connection = Minecraft.getInstance().connection;
		if (connection == null) {
			throw new IllegalStateException("Cannot send packets when not in game");
		}
		ServerPlayNetworking.receive(connection.player(),
				PayloadTypeRegistry.transmit(PayloadTypeRegistry.serverboundPlay(), payload));
	}

	/** The client's side of the connection: a payload from the server reaches its receiver. */
	@SuppressWarnings("unchecked")
	public static void receive(Minecraft client, CustomPacketPayload payload) {
		PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type());
		if (handler != null) {
			handler.receive(payload, new Context(client));
		}
	}

	@FunctionalInterface
	public interface PlayPayloadHandler<T extends CustomPacketPayload> {
		void receive(T payload, Context context);
	}

	/**
	 * Holds only the client here; Fabric API's context also gives the player and a response
	 * sender.
	 */
	public record Context(Minecraft client) {
	}
}
