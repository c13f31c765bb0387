/*
 * Starts or stops a persistent colour flash using isStop, an RGB colour as three floats and a fade
 * time in seconds, encoded as one boolean and four floats, 17 bytes.
 */
package net.zalrivik.comshake.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PermFlashPayload(
        boolean isStop,
        float r, float g, float b, float fadeSec
) implements CustomPacketPayload {
    public static final Type<PermFlashPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("alls_useful_commands", "perm_flash"));
    /**
     * Writer and reader walk the fields in record order, and the colour and fade are sent even
     * when isStop is set.
     */
    public static final StreamCodec<FriendlyByteBuf, PermFlashPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeBoolean(payload.isStop); buf.writeFloat(payload.r); buf.writeFloat(payload.g);
                buf.writeFloat(payload.b); buf.writeFloat(payload.fadeSec);
            },
            buf -> new PermFlashPayload(buf.readBoolean(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat())
    );
    /**
     * Returns the shared TYPE, so the payload is identified by its "perm_flash" id.
     */
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
