/*
 * Empty client-to-server request for a config snapshot; it carries no data.
 */
package dev.zenvivia.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RequestConfigPayload() implements CustomPacketPayload {
    public static final RequestConfigPayload INSTANCE = new RequestConfigPayload();
    public static final Type<RequestConfigPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("zenvivia", "request_config"));
    /**
     * The unit codec writes nothing and always decodes to INSTANCE.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestConfigPayload> CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
