/*
 * Holds a reset flag, a shape string, target scale, an r, g, b colour, fade strength, duration,
 * easing and noEasing under a fixed id, encoded by a codec that writes and reads the ten fields in
 * order.
 */
package net.zalrivik.comshake.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PermVignettePayload(
        boolean isReset,
        String shape,
        float targetScale,
        float r, float g, float b,
        float fadeStrength,
        float durationSec, float easing, boolean noEasing
) implements CustomPacketPayload {
    public static final Type<PermVignettePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("alls_useful_commands", "perm_vignette"));

    public static final StreamCodec<FriendlyByteBuf, PermVignettePayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeBoolean(p.isReset());
                        // writeUtf sends a VarInt byte count then the UTF-8 bytes, so a
                        // six-character ASCII shape takes 7 bytes and later fields have no fixed
                        // offset. The other nine fields add 34 bytes.
                        buf.writeUtf(p.shape());
                        buf.writeFloat(p.targetScale());
                        buf.writeFloat(p.r()); buf.writeFloat(p.g()); buf.writeFloat(p.b());
                        buf.writeFloat(p.fadeStrength());
                        buf.writeFloat(p.durationSec()); buf.writeFloat(p.easing());
                        buf.writeBoolean(p.noEasing());
                    },
                    buf -> new PermVignettePayload(
                            buf.readBoolean(), buf.readUtf(), buf.readFloat(),
                            buf.readFloat(), buf.readFloat(), buf.readFloat(),
                            buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readBoolean()
                    )
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
