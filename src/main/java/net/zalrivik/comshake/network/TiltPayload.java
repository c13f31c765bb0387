/*
 * Holds an angle, duration in seconds, easing and noEasing under a fixed id, with a codec built
 * from the record's getters.
 */
package net.zalrivik.comshake.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TiltPayload(
        float angle, float durationSec,
        float easing, boolean noEasing
) implements CustomPacketPayload {

    public static final Type<TiltPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("alls_useful_commands", "tilt"));

    /**
     * composite encodes the getters in listed order and decodes through the canonical constructor.
     * The layout is 13 bytes: three 4-byte floats, then a 1-byte boolean.
     */
    public static final StreamCodec<ByteBuf, TiltPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.FLOAT, TiltPayload::angle,
                    ByteBufCodecs.FLOAT, TiltPayload::durationSec,
                    ByteBufCodecs.FLOAT, TiltPayload::easing,
                    ByteBufCodecs.BOOL, TiltPayload::noEasing,
                    TiltPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
