/*
 * Holds a shape string, scale, outward and inward blur amounts, duration, easing and noEasing
 * under a fixed id, encoded by a hand-written codec that writes and reads the seven fields in
 * declaration order.
 */
package net.zalrivik.comshake.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RadialBlurPayload(
        String shape, float scale,
        float blurOut, float blurIn,
        float durationSec, float easing, boolean noEasing
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RadialBlurPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("alls_useful_commands", "radial_blur"));

    public static final StreamCodec<FriendlyByteBuf, RadialBlurPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        // The shape goes first as a VarInt byte count plus UTF-8 bytes, so its
                        // length sets where every later field starts. After it come five floats
                        // and one boolean, 21 bytes, so a four-character ASCII shape makes a
                        // 26-byte message.
                        buf.writeUtf(p.shape());
                        buf.writeFloat(p.scale());
                        buf.writeFloat(p.blurOut());
                        buf.writeFloat(p.blurIn());
                        buf.writeFloat(p.durationSec());
                        buf.writeFloat(p.easing());
                        buf.writeBoolean(p.noEasing());
                    },
                    buf -> new RadialBlurPayload(
                            buf.readUtf(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                            buf.readFloat(), buf.readFloat(), buf.readBoolean()
                    )
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
