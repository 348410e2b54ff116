// Stand-in for Minecraft's StructureManager: only passed along to structure placement.
package net.minecraft.world.level;

public class StructureManager {
}
