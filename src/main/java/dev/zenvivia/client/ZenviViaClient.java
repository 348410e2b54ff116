/*
 * Registers a global client receiver for configuration snapshots. Each payload is handed to the
 * client's main thread, and it is applied only if the structure configuration screen is open at
 * that moment; otherwise it is dropped.
 */
package dev.zenvivia.client;

import dev.zenvivia.client.screen.ZenviViaConfigScreen;
import dev.zenvivia.network.ConfigSnapshotPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.screens.Screen;

public final class ZenviViaClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		ClientPlayNetworking.registerGlobalReceiver(ConfigSnapshotPayload.TYPE, (payload, context) ->
			context.client().execute(() -> {
				Screen current = context.client().gui.screen();
				if (current instanceof ZenviViaConfigScreen screen) {
					screen.applyServerSnapshot(payload);
				}
			}));
	}
}
