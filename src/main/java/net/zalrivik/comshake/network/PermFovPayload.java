/*
 * Sets or resets a persistent field of view with isReset, target FOV, duration in seconds, easing
 * and a no-easing flag. The hand-written codec sends one boolean, three floats and one boolean, 14
 * bytes, the same layout as the persistent chromatic and saturation payloads but through
 * FriendlyByteBuf.
 */
package net.zalrivik.comshake.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 客户端常驻视野数据包
 */
public record PermFovPayload(
        boolean isReset, float targetFov, float durationSec,
        float easing, boolean noEasing
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<PermFovPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("alls_useful_commands", "perm_fov"));
    public static final StreamCodec<FriendlyByteBuf, PermFovPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                // isReset is written first and read first, and the target value is still sent on a
                // reset.
                buf.writeBoolean(payload.isReset);
                buf.writeFloat(payload.targetFov); buf.writeFloat(payload.durationSec);
                buf.writeFloat(payload.easing); buf.writeBoolean(payload.noEasing);
            },
            buf -> new PermFovPayload(
                    buf.readBoolean(),
                    buf.readFloat(), buf.readFloat(),
                    buf.readFloat(), buf.readBoolean()
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
