// Stand-in for Minecraft's RandomSource: only passed along to structure placement.
package net.minecraft.util;

public class RandomSource {
}
