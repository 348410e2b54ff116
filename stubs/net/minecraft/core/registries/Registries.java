// Stand-in for Minecraft's Registries: the keys of the registries the mod looks up.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class Registries {
	public static final ResourceKey<Registry<Structure>> STRUCTURE =
			new ResourceKey<>(Identifier.fromNamespaceAndPath("minecraft", "worldgen/structure"));

	private Registries() {
	}
}
