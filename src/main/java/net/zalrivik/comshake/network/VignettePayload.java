/*
 * Holds a shape string, scale, an r, g, b colour, fade strength, duration, easing and noEasing
 * under a fixed id, encoded by a hand-written codec that writes and reads the nine fields in
 * declaration order.
 */
package net.zalrivik.comshake.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record VignettePayload(
        String shape,
        float scale,
        float r, float g, float b,
        float fadeStrength,
        float durationSec, float easing, boolean noEasing
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<VignettePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("alls_useful_commands", "vignette"));

    public static final StreamCodec<FriendlyByteBuf, VignettePayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        // The shape is a VarInt byte count plus UTF-8 bytes and comes first, so it
                        // sets the offset of every later field. The eight floats and one boolean
                        // then add 33 bytes, making 40 for a six-character ASCII shape.
                        buf.writeUtf(p.shape());
                        buf.writeFloat(p.scale());
                        buf.writeFloat(p.r()); buf.writeFloat(p.g()); buf.writeFloat(p.b());
                        buf.writeFloat(p.fadeStrength());
                        buf.writeFloat(p.durationSec()); buf.writeFloat(p.easing());
                        buf.writeBoolean(p.noEasing());
                    },
                    buf -> new VignettePayload(
                            buf.readUtf(),
                            buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                            buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readBoolean()
                    )
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
