// Stand-in for Fabric API's AttachmentRegistry: creates attachment types, one per id.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

public final class AttachmentRegistry {
	private static final Map<Identifier, AttachmentType<?>> TYPES = new ConcurrentHashMap<>();

	private AttachmentRegistry() {
	}

	public static <A> AttachmentType<A> create(Identifier id) {
		return register(new AttachmentType<>(id, null));
	}

	public static <A> AttachmentType<A> createPersistent(Identifier id, Codec<A> codec) {
		return register(new AttachmentType<>(id, codec));
	}

	public static AttachmentType<?> get(Identifier id) {
		return TYPES.get(id);
	}

	private static <A> AttachmentType<A> register(AttachmentType<A> type) {
		if (TYPES.putIfAbsent(type.identifier(), type) != null) {
			throw new IllegalArgumentException("Attachment type " + type.identifier() + " is already registered");
		}
		return type;
	}
}
