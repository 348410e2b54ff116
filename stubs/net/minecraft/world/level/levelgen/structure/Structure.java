// Stand-in for Minecraft's Structure: here simply the blocks it places, in order, air included.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class Structure {
	private final List<Map.Entry<BlockPos, BlockState>> blocks;

	public Structure(List<Map.Entry<BlockPos, BlockState>> blocks) {
		this.blocks = List.copyOf(blocks);
	}

	public List<Map.Entry<BlockPos, BlockState>> blocks() {
		return blocks;
	}
}
