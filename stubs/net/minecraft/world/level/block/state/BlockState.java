// Stand-in for Minecraft's BlockState: the state a block is in at a position.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
	private final Block block;
	private final boolean air;
	private final FluidState fluidState;

	public BlockState(Block block, boolean air, boolean fluid) {
		this.block = block;
		this.air = air;
		this.fluidState = new FluidState(!fluid);
	}

	public Block getBlock() {
		return block;
	}

	public boolean is(Block block) {
		return this.block == block;
	}

	public boolean isAir() {
		return air;
	}

	public FluidState getFluidState() {
		return fluidState;
	}
}
