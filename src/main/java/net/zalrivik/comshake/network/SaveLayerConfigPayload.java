/*
 * Wraps one string, named as JSON configuration though never parsed here, under a fixed id, and
 * sends it as a single length-prefixed UTF-8 string.
 */
package net.zalrivik.comshake.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SaveLayerConfigPayload(String jsonConfig) implements CustomPacketPayload {
    public static final Type<SaveLayerConfigPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("alls_useful_commands", "save_layer_config"));
    /**
     * Encoding is a VarInt UTF-8 byte count followed by the bytes, so an empty string encodes as
     * the single byte 0.
     */
    public static final StreamCodec<FriendlyByteBuf, SaveLayerConfigPayload> STREAM_CODEC = StreamCodec.of(
        (buf, payload) -> buf.writeUtf(payload.jsonConfig),
        buf -> new SaveLayerConfigPayload(buf.readUtf())
    );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
