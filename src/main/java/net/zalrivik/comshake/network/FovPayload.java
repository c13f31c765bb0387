/*
 * Packs a field-of-view change (target value, duration in seconds, easing amount and the no-easing
 * and reset flags) into a 14-byte message of three floats followed by two booleans. The write and
 * read lambdas mirror each other field by field.
 */
package net.zalrivik.comshake.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 客户端视野淡变数据包
 */
public record FovPayload(float targetFov, float durationSec, float easing, boolean noEasing, boolean isReset) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<FovPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("alls_useful_commands", "fov"));
    public static final StreamCodec<FriendlyByteBuf, FovPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeFloat(payload.targetFov);
                buf.writeFloat(payload.durationSec);
                buf.writeFloat(payload.easing);
                // Both flags decode as single bytes, so only their position tells them apart;
                // reading them in a different order would silently swap noEasing and isReset.
                buf.writeBoolean(payload.noEasing);
                buf.writeBoolean(payload.isReset);
            },
            buf -> new FovPayload(buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readBoolean(), buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
