/*
 * Client-to-server list of the structure ids the client wants enabled. It reuses
 * ConfigSnapshotPayload's list encoding, so the same MAX_STRUCTURES bound applies.
 * ConfigNetworking filters the list before storing it.
 */
package dev.zenvivia.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record UpdateConfigPayload(List<Identifier> enabled) implements CustomPacketPayload {
    public static final Type<UpdateConfigPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("zenvivia", "update_config"));
    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateConfigPayload> CODEC =
            StreamCodec.ofMember(
                    (payload, buffer) -> ConfigSnapshotPayload.writeIdentifiers(
                            buffer,
                            payload.enabled()),
                    buffer -> new UpdateConfigPayload(ConfigSnapshotPayload.readIdentifiers(buffer)));

    public UpdateConfigPayload {
        // The copy is unmodifiable and rejects a null list or a null element.
        enabled = List.copyOf(enabled);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
