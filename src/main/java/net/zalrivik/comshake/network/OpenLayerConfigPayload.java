/*
 * Wraps one JSON configuration string under the "open_layer_config" id; the codec sends it as a
 * length-prefixed UTF-8 string and rebuilds the record from it. The text is passed along
 * unchanged, with no parsing here.
 */
package net.zalrivik.comshake.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenLayerConfigPayload(String jsonConfig) implements CustomPacketPayload {
    public static final Type<OpenLayerConfigPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("alls_useful_commands", "open_layer_config"));

    /**
     * writeUtf and readUtf called without a limit use the buffer's default maximum length, so a
     * configuration longer than that fails rather than being sent.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenLayerConfigPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeUtf(payload.jsonConfig),
            buf -> new OpenLayerConfigPayload(buf.readUtf())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
