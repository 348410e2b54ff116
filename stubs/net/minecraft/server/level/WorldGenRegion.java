// Stand-in for Minecraft's WorldGenRegion: world generation's view of a level, writing into chunks directly.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

public class WorldGenRegion implements WorldGenLevel {
	private final ServerLevel level;

	public WorldGenRegion(ServerLevel level) {
		this.level = level;
	}

	public ChunkAccess getChunk(BlockPos pos) {
		return level.getChunkAt(pos);
	}

	@Override
	public RegistryAccess registryAccess() {
		return level.registryAccess();
	}

	@Override
	public boolean setBlock(BlockPos pos, BlockState state, int flags, int updateLimit) {
		getChunk(pos).setBlockState(pos, state);
		return true;
	}
}
