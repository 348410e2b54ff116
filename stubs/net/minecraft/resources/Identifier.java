// Stand-in for Minecraft's Identifier: a namespaced id such as minecraft:village_plains.
package net.minecraft.resources;

import com.google.gson.JsonPrimitive;

import com.mojang.serialization.Codec;

import java.util.regex.Pattern;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record Identifier(String namespace, String path) implements Comparable<Identifier> {
	private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9_.-]+");
	private static final Pattern PATH = Pattern.compile("[a-z0-9_./-]+");
	public static final Codec<Identifier> CODEC = Codec.of(id -> new JsonPrimitive(id.toString()),
			json -> parse(json.getAsString()));
	public static final StreamCodec<RegistryFriendlyByteBuf, Identifier> STREAM_CODEC = StreamCodec.ofMember(
			(id, buffer) -> buffer.writeUtf(id.toString()), buffer -> parse(buffer.readUtf()));

	public Identifier {
		if (!NAMESPACE.matcher(namespace).matches() || !PATH.matcher(path).matches()) {
			throw new IllegalArgumentException("Invalid identifier: " + namespace + ":" + path);
		}
	}

	public static Identifier fromNamespaceAndPath(String namespace, String path) {
		return new Identifier(namespace, path);
	}

	/** Parses namespace:path, or path alone in the minecraft namespace; null when it is not a valid id. */
	public static Identifier tryParse(String value) {
		int colon = value.indexOf(':');
		try {
			return colon < 0 ? new Identifier("minecraft", value)
					: new Identifier(value.substring(0, colon), value.substring(colon + 1));
		} catch (IllegalArgumentException invalid) {
			return null;
		}
	}

	public static Identifier parse(String value) {
		Identifier id = tryParse(value);
		if (id == null) {
			throw new IllegalArgumentException("Invalid identifier: " + value);
		}
		return id;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Orders by the whole namespace:path string, so namespace first; Minecraft compares the paths
	 * first and the namespaces only on a tie.
	 */
	@Override
	public int compareTo(Identifier other) {
		return toString().compareTo(other.toString());
	}

	@Override
	public String toString() {
		return namespace + ":" + path;
	}
}
