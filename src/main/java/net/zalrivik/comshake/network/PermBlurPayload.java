/*
 * Controls a persistent blur with an isStop flag, intensity, duration in seconds, easing strength
 * and a no-easing flag. The message is 14 bytes (one boolean, three floats, one boolean), and a
 * stop request still carries every other field.
 */
package net.zalrivik.comshake.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 客户端常驻模糊数据包
 */
public record PermBlurPayload(
        boolean isStop, float intensity, float durationSec,
        float easingStrength, boolean noEasing
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<PermBlurPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("alls_useful_commands", "perm_blur"));
    public static final StreamCodec<FriendlyByteBuf, PermBlurPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                // isStop leads the layout, so the reader's first readBoolean fills it; the
                // remaining fields follow in the record's component order.
                buf.writeBoolean(payload.isStop);
                buf.writeFloat(payload.intensity); buf.writeFloat(payload.durationSec);
                buf.writeFloat(payload.easingStrength); buf.writeBoolean(payload.noEasing);
            },
            buf -> new PermBlurPayload(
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
