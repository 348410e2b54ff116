// Stand-in for Minecraft's Block: a kind of block, here with a single state.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
	private final String name;
	private final BlockState defaultState;

	public Block(String name, boolean air, boolean fluid) {
		this.name = name;
		this.defaultState = new BlockState(this, air, fluid);
	}

	public BlockState defaultBlockState() {
		return defaultState;
	}

	public String getName() {
		return name;
	}
}
