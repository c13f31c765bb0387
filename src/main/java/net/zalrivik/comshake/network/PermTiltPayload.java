/*
 * Holds a reset flag, target angle, duration in seconds, easing and noEasing under a fixed id,
 * with a codec built from the record's getters.
 */
package net.zalrivik.comshake.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PermTiltPayload(
        boolean isReset,
        float targetAngle,
        float durationSec,
        float easing,
        boolean noEasing
) implements CustomPacketPayload {

    public static final Type<PermTiltPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("alls_useful_commands", "perm_tilt"));

    /**
     * composite encodes each getter's value in the listed order and decodes by passing the values
     * to the canonical constructor in that order. BOOL takes one byte and FLOAT four, so a message
     * is 14 bytes.
     */
    public static final StreamCodec<ByteBuf, PermTiltPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, PermTiltPayload::isReset,
                    ByteBufCodecs.FLOAT, PermTiltPayload::targetAngle,
                    ByteBufCodecs.FLOAT, PermTiltPayload::durationSec,
                    ByteBufCodecs.FLOAT, PermTiltPayload::easing,
                    ByteBufCodecs.BOOL, PermTiltPayload::noEasing,
                    PermTiltPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
