// Stand-in for Minecraft's Registry: values registered under ids, in registration order.
package net.minecraft.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

public class Registry<T> {
	private final Map<Identifier, T> values = new LinkedHashMap<>();

	public T register(Identifier id, T value) {
		if (values.putIfAbsent(id, value) != null) {
			throw new IllegalStateException("Duplicate registration for " + id);
		}
		return value;
	}

	public Identifier getKey(T value) {
		return values.entrySet().stream()
				.filter(entry -> entry.getValue() == value)
				.map(Map.Entry::getKey)
				.findFirst().orElse(null);
	}

	public boolean containsKey(Identifier id) {
		return values.containsKey(id);
	}

	public Set<Identifier> keySet() {
		return Collections.unmodifiableSet(values.keySet());
	}
}
