// Stand-in for Minecraft's RegistryAccess: the registries of a running server.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;

public class RegistryAccess {
	private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

	public <T> void add(ResourceKey<Registry<T>> key, Registry<T> registry) {
		registries.put(key, registry);
	}

	@SuppressWarnings("unchecked")
	public <T> Registry<T> lookupOrThrow(ResourceKey<Registry<T>> key) {
		Registry<T> registry = (Registry<T>) registries.get(key);
		if (registry == null) {
			throw new IllegalStateException("Missing registry: " + key.location());
		}
		return registry;
	}
}
