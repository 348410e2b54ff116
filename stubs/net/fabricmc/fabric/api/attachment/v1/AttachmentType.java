// Stand-in for Fabric API's AttachmentType: a kind of data attached to chunks or players; saved with
// the chunk through its codec when it has one.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import net.minecraft.resources.Identifier;

public record AttachmentType<A>(Identifier identifier, Codec<A> persistenceCodec) {
	public boolean isPersistent() {
		return persistenceCodec != null;
	}
}
