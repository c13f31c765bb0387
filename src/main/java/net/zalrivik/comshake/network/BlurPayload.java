/*
 * Carries a timed blur request (intensity, duration in seconds, easing strength and an easing type
 * name) as a record. Its codec writes three floats and then a string, and type() returns the
 * shared TYPE so the payload is identified by its "blur" id.
 */
package net.zalrivik.comshake.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 客户端连续模糊数据包
 */
public record BlurPayload(float intensity, float durationSec, float easingStrength, String easingType) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<BlurPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("alls_useful_commands", "blur"));
    public static final StreamCodec<FriendlyByteBuf, BlurPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                // The reader lambda below consumes the fields in this same order, and Java
                // evaluates constructor arguments left to right, so moving one write without its
                // matching read misaligns every later field.
                buf.writeFloat(payload.intensity);
                buf.writeFloat(payload.durationSec);
                buf.writeFloat(payload.easingStrength);
                // easingType goes last as a length-prefixed UTF-8 string, after the 12 bytes of
                // floats.
                buf.writeUtf(payload.easingType);
            },
            buf -> new BlurPayload(buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readUtf())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
