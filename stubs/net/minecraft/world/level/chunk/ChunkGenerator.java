// Stand-in for Minecraft's ChunkGenerator: only passed along to structure placement.
package net.minecraft.world.level.chunk;

public class ChunkGenerator {
}
