// Stand-in for Minecraft's WorldGenLevel: what world generation writes blocks into.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.block.state.BlockState;

public interface WorldGenLevel {
	RegistryAccess registryAccess();

	boolean setBlock(BlockPos pos, BlockState state, int flags, int updateLimit);

	default boolean setBlock(BlockPos pos, BlockState state, int flags) {
		return setBlock(pos, state, flags, 512);
	}
}
