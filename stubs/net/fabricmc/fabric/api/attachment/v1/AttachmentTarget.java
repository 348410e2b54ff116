// Stand-in for Fabric API's AttachmentTarget: what carries attachments (chunks, players), and how
// its persistent ones are written to and read from its saved data.
package net.fabricmc.fabric.api.attachment.v1;

import com.google.gson.JsonObject;

import java.util.Map;

import net.minecraft.resources.Identifier;

public interface AttachmentTarget {
	Map<AttachmentType<?>, Object> fabric_attachments();

	@SuppressWarnings("unchecked")
	default <A> A getAttached(AttachmentType<A> type) {
		return (A) fabric_attachments().get(type);
	}

	@SuppressWarnings("unchecked")
	default <A> A setAttached(AttachmentType<A> type, A value) {
		// A null value is kept as a mapping here, while Fabric API's setAttached with null removes
		// the attachment.
		return (A) fabric_attachments().put(type, value);
	}

	@SuppressWarnings("unchecked")
	default <A> A removeAttached(AttachmentType<A> type) {
		return (A) fabric_attachments().remove(type);
	}

	@SuppressWarnings("unchecked")
	default JsonObject fabric_writeAttachments() {
		JsonObject saved = new JsonObject();
		fabric_attachments().forEach((type, value) -> {
			if (type.isPersistent()) {
				saved.add(type.identifier().toString(), ((AttachmentType<Object>) type).persistenceCodec().encode(value));
			}
		});
		return saved;
	}

	default void fabric_readAttachments(JsonObject saved) {
		saved.entrySet().forEach(entry -> {
			AttachmentType<?> type = AttachmentRegistry.get(Identifier.parse(entry.getKey()));
			if (type != null && type.isPersistent()) {
				fabric_attachments().put(type, type.persistenceCodec().decode(entry.getValue()));
			}
		});
	}
}
