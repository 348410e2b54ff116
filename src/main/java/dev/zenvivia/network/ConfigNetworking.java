/*
 * Registers the three config payload types and the server handlers for the two client requests. A
 * request is answered with a snapshot. For an update, a player who fails canConfigure just gets
 * the current snapshot back. Otherwise the sent ids are reduced to known, distinct ids and stored
 * as the protected list, unless protectAll is on and the list covers every known id, in which case
 * the config is left alone. Every handled update ends with a fresh snapshot, so the client sees
 * the stored state.
 */
package dev.zenvivia.network;

import dev.zenvivia.config.ZenviViaConfig;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ConfigNetworking {
    private ConfigNetworking() {}

    public static void initialize() {
        PayloadTypeRegistry.serverboundPlay()
                .register(RequestConfigPayload.TYPE, RequestConfigPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay()
                .register(UpdateConfigPayload.TYPE, UpdateConfigPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay()
                .register(ConfigSnapshotPayload.TYPE, ConfigSnapshotPayload.CODEC);

        ServerPlayNetworking.registerGlobalReceiver(
                RequestConfigPayload.TYPE,
                (payload, context) -> sendSnapshot(context.player()));
        ServerPlayNetworking.registerGlobalReceiver(
                UpdateConfigPayload.TYPE,
                (payload, context) -> {
                    ServerPlayer player = context.player();
                    if (!canConfigure(player)) {
                        sendSnapshot(player);
                        return;
                    }

                    ZenviViaConfig.Snapshot config = ZenviViaConfig.get(player.level().getServer());
                    // Accept exactly the ids that the snapshot lists.
                    Set<Identifier> known = knownStructures(player, config);
                    // For example, [a, a, x] with x unknown becomes [a].
                    List<Identifier> validated = payload.enabled().stream()
                            .filter(known::contains)
                            .distinct()
                            .toList();
                    // For example, with protectAll on and known ids {a, b}, sending [b, a] changes
                    // nothing, while sending [a] replaces the list with [a]; if no ids are known,
                    // an empty list also changes nothing.
                    boolean preservesProtectAll = config.protectAll()
                            && validated.size() == known.size()
                            && validated.containsAll(known);
                    if (!preservesProtectAll) {
                        ZenviViaConfig.replaceProtectedStructures(
                                player.level().getServer(),
                                validated);
                    }
                    sendSnapshot(player);
                });
    }

    private static boolean canConfigure(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        // The owner of a singleplayer world may configure without gamemaster permission; anyone
        // else needs the gamemaster permission level.
        boolean ownsSingleplayerWorld = server.isSingleplayer()
                && server.isSingleplayerOwner(player.nameAndId());
        return ownsSingleplayerWorld
                || Commands.LEVEL_GAMEMASTERS.check(player.createCommandSourceStack().permissions());
    }

    private static void sendSnapshot(ServerPlayer player) {
        ZenviViaConfig.Snapshot config =
                ZenviViaConfig.get(player.level().getServer());
        List<Identifier> sortedAll = new ArrayList<>(knownStructures(player, config));
        sortedAll.sort(Identifier::compareTo);
        // With protectAll on, enabled equals every known id; otherwise it is the configured ids,
        // sorted.
        List<Identifier> enabled = config.protectAll() ? List.copyOf(sortedAll)
                : config.protectedStructures().stream().sorted().toList();
        ServerPlayNetworking.send(player, new ConfigSnapshotPayload(
                canConfigure(player), sortedAll, enabled));
    }

    private static Set<Identifier> knownStructures(ServerPlayer player, ZenviViaConfig.Snapshot config) {
        // A LinkedHashSet keeps registry order and drops duplicates when configured ids are added.
        Set<Identifier> all = new LinkedHashSet<>(player.registryAccess()
                .lookupOrThrow(Registries.STRUCTURE)
                .keySet());
        // Include configured ids even when they are missing from the structure registry.
        all.addAll(config.protectedStructures());
        return all;
    }
}
