/*
 * Connects ProtectedChunkData and a per-player bypass flag to the game through Fabric data
 * attachments. Chunk data is stored in a persistent attachment encoded with
 * ProtectedChunkData.CODEC, while the bypass flag is registered without a codec. Queries read the
 * chunk at the position and return false on client-side levels. The server config decides whether
 * any marked block is protected or only blocks of enabled structures.
 */
package dev.zenvivia.protection;

import dev.zenvivia.config.ZenviViaConfig;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

public final class ProtectionManager {
    private ProtectionManager() {
    }

    /**
     * Static fields in this holder are created when the class is first used; initialize reads them
     * to force that registration at startup.
     */
    private static final class Attachments {
        static final AttachmentType<ProtectedChunkData> CHUNK_DATA = AttachmentRegistry.createPersistent(
                Identifier.fromNamespaceAndPath("zenvivia", "protected_positions"),
                ProtectedChunkData.CODEC);

        static final AttachmentType<Boolean> ADMIN_BYPASS = AttachmentRegistry.create(
                Identifier.fromNamespaceAndPath("zenvivia", "admin_bypass"));
    }

    public static void initialize() {
        if (Attachments.CHUNK_DATA == null || Attachments.ADMIN_BYPASS == null) {
            throw new IllegalStateException("Attachment registration failed");
        }
    }

    public static boolean isProtected(Level level, BlockPos pos) {
        // Client-side levels are never treated as protected or marked; data is read only on a
        // ServerLevel.
        if (!(level instanceof ServerLevel)) {
            return false;
        }
        ProtectedChunkData data = level.getChunkAt(pos).getAttached(Attachments.CHUNK_DATA);
        if (data == null) {
            return false;
        }
        var config = ZenviViaConfig.get(level.getServer());
        // With protectAll every marked block is protected; otherwise only blocks of structures
        // listed in the config, plus LEGACY_OWNER marks, are.
        return config.protectAll() ? data.isMarked(pos) : data.isProtected(pos, config.protectedStructures());
    }

    public static boolean isMarked(Level level, BlockPos pos) {
        if (!(level instanceof ServerLevel)) {
            return false;
        }
        ProtectedChunkData data = level.getChunkAt(pos).getAttached(Attachments.CHUNK_DATA);
        return data != null && data.isMarked(pos);
    }

    public static ProtectedChunkData data(ChunkAccess chunk) {
        ProtectedChunkData data = chunk.getAttached(Attachments.CHUNK_DATA);
        // Returns EMPTY instead of null, so callers can chain withMarked or withCleared directly.
        return data == null ? ProtectedChunkData.EMPTY : data;
    }

    public static void setData(ChunkAccess chunk, ProtectedChunkData data) {
        // An empty value removes the attachment rather than storing a marker-free one.
        if (data.isEmpty()) {
            chunk.removeAttached(Attachments.CHUNK_DATA);
        } else {
            chunk.setAttached(Attachments.CHUNK_DATA, data);
        }
    }

    public static void clear(ServerLevel level, BlockPos pos) {
        ChunkAccess chunk = level.getChunkAt(pos);
        setData(chunk, data(chunk).withCleared(pos));
    }

    /**
     * Air or any state with a fluid clears the marker. Placing a block where there was air also
     * clears it, unless the new block is a crop or hay block. Other replacements, and a null
     * oldState with a non-air, fluid-free block, keep the marker.
     */
    public static boolean shouldClearMarkerOnPlacement(BlockState oldState, BlockState newState) {
        if (newState.isAir()) {
            return true;
        }
        if (!newState.getFluidState().isEmpty()) {
            return true;
        }
        if (oldState != null && oldState.isAir() && !newState.isAir()) {
            return !isReplantedByVillager(newState);
        }
        return false;
    }

    private static boolean isReplantedByVillager(BlockState state) {
        return state.is(Blocks.WHEAT)
                || state.is(Blocks.CARROTS)
                || state.is(Blocks.POTATOES)
                || state.is(Blocks.BEETROOTS)
                || state.is(Blocks.HAY_BLOCK);
    }

    public static boolean hasBypass(ServerPlayer player) {
        // A player with no attachment has no bypass.
        return Boolean.TRUE.equals(player.getAttached(Attachments.ADMIN_BYPASS));
    }

    public static void setBypass(ServerPlayer player, boolean enabled) {
        if (enabled) {
            player.setAttached(Attachments.ADMIN_BYPASS, true);
        } else {
            player.removeAttached(Attachments.ADMIN_BYPASS);
        }
    }
}
