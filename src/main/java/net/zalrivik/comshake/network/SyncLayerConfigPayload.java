/*
 * Wraps one string, named as JSON configuration, under its own fixed id, and sends it as a single
 * length-prefixed UTF-8 string with the same layout as the save payload.
 */
package net.zalrivik.comshake.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SyncLayerConfigPayload(String jsonConfig) implements CustomPacketPayload {
    public static final Type<SyncLayerConfigPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("alls_useful_commands", "sync_layer_config"));
    /**
     * readUtf with no argument applies the buffer's default length limit, which matches what
     * writeUtf with no argument allows.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncLayerConfigPayload> STREAM_CODEC = StreamCodec.of(
        (buf, payload) -> buf.writeUtf(payload.jsonConfig),
        buf -> new SyncLayerConfigPayload(buf.readUtf())
    );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
