// Stand-in for Minecraft's Level: a world of chunks, loaded on first use.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public abstract class Level {
	protected final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();
	private final MinecraftServer server;

	protected Level(MinecraftServer server) {
		this.server = server;
	}

	public MinecraftServer getServer() {
		return server;
	}

	public RegistryAccess registryAccess() {
		return server.registryAccess();
	}

	public LevelChunk getChunkAt(BlockPos pos) {
		return chunks.computeIfAbsent(new ChunkPos(pos), this::loadChunk);
	}

	protected LevelChunk loadChunk(ChunkPos pos) {
		return new LevelChunk(pos);
	}

	public BlockState getBlockState(BlockPos pos) {
		return getChunkAt(pos).getBlockState(pos);
	}

	public boolean setBlock(BlockPos pos, BlockState state, int flags) {
		return setBlock(pos, state, flags, 512);
	}

	/**
	 * The flags and updateLimit are ignored here, so no neighbour updates follow. In Minecraft
	 * they choose which updates and notices a change sends.
	 */
	public boolean setBlock(BlockPos pos, BlockState state, int flags, int updateLimit) {
		return getChunkAt(pos).setBlockState(pos, state) != null;
	}
}
