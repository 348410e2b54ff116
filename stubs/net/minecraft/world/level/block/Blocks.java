// Stand-in for Minecraft's Blocks: the blocks the mod names, and the few the host and tests use.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

public final class Blocks {
	private static final Map<String, Block> BY_NAME = new HashMap<>();
	public static final Block AIR = register("air", true, false);
	public static final Block STONE = register("stone", false, false);
	public static final Block DIRT = register("dirt", false, false);
	public static final Block FARMLAND = register("farmland", false, false);
	public static final Block WATER = register("water", false, true);
	public static final Block WHEAT = register("wheat", false, false);
	public static final Block CARROTS = register("carrots", false, false);
	public static final Block POTATOES = register("potatoes", false, false);
	public static final Block BEETROOTS = register("beetroots", false, false);
	public static final Block HAY_BLOCK = register("hay_block", false, false);

	private Blocks() {
	}

	private static Block register(String name, boolean air, boolean fluid) {
		Block block = new Block(name, air, fluid);
		BY_NAME.put(name, block);
		return block;
	}

	public static Block byName(String name) {
		return BY_NAME.get(name);
	}
}
