// Stand-in for Minecraft's StructureStart: one generated instance of a structure, placed chunk by chunk.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

public final class StructureStart {
	private final Structure structure;

	public StructureStart(Structure structure) {
		this.structure = structure;
	}

	/** Places the structure's blocks that fall inside the chunk's box. */
	public void placeInChunk(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
			RandomSource random, BoundingBox chunkBB, ChunkPos chunkPos) {
		structure.blocks().stream()
				.filter(block -> chunkBB.isInside(block.getKey()))
				.forEach(block -> level.setBlock(block.getKey(), block.getValue(), 2));
	}
}
