/*
 * Server-to-client snapshot carrying the permission flag, every known structure id and the enabled
 * ids. It is written as a boolean followed by two length-prefixed id lists, and read back in the
 * same order. The list helpers are shared with UpdateConfigPayload and enforce MAX_STRUCTURES on
 * both writing and reading.
 */
package dev.zenvivia.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ConfigSnapshotPayload(
        boolean permitted,
        List<Identifier> structures,
        List<Identifier> enabled) implements CustomPacketPayload {
    /**
     * Bound used by both the writer and the reader; a list of 100001 ids is refused.
     */
    private static final int MAX_STRUCTURES = 100_000;
    public static final Type<ConfigSnapshotPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("zenvivia", "config_snapshot"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ConfigSnapshotPayload> CODEC =
            StreamCodec.ofMember(
                    (payload, buffer) -> payload.write(buffer),
                    ConfigSnapshotPayload::read);

    public ConfigSnapshotPayload {
        // List.copyOf makes unmodifiable lists and throws on a null list or a null element.
        structures = List.copyOf(structures);
        enabled = List.copyOf(enabled);
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeBoolean(permitted);
        writeIdentifiers(buffer, structures);
        writeIdentifiers(buffer, enabled);
    }

    private static ConfigSnapshotPayload read(RegistryFriendlyByteBuf buffer) {
        return new ConfigSnapshotPayload(
                buffer.readBoolean(),
                readIdentifiers(buffer),
                readIdentifiers(buffer));
    }

    static void writeIdentifiers(RegistryFriendlyByteBuf buffer, List<Identifier> ids) {
        // The size check comes before anything is written, so an oversized list leaves the buffer
        // untouched.
        if (ids.size() > MAX_STRUCTURES) {
            throw new IllegalArgumentException("Too many structure ids: " + ids.size());
        }
        buffer.writeVarInt(ids.size());
        ids.forEach(id -> Identifier.STREAM_CODEC.encode(buffer, id));
    }

    static List<Identifier> readIdentifiers(RegistryFriendlyByteBuf buffer) {
        int count = buffer.readVarInt();
        // A count read from the wire is bounded before it sizes the ArrayList, so neither a
        // negative count nor one above the limit reaches the allocation.
        if (count < 0 || count > MAX_STRUCTURES) {
            throw new IllegalArgumentException("Invalid structure id count: " + count);
        }
        List<Identifier> result = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            result.add(Identifier.STREAM_CODEC.decode(buffer));
        }
        return result;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
