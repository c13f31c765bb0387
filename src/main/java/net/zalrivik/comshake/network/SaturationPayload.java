/*
 * Holds a saturation value, duration in seconds, easing and noEasing under a fixed id, with a
 * codec built from the record's getters.
 */
package net.zalrivik.comshake.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SaturationPayload(
        float saturation,
        float durationSec,
        float easing,
        boolean noEasing
) implements CustomPacketPayload {

    public static final Type<SaturationPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("alls_useful_commands", "saturation"));

    /**
     * composite writes each getter's value in the listed order and rebuilds the record through the
     * canonical constructor. Three 4-byte floats and a 1-byte boolean give 13 bytes per message.
     */
    public static final StreamCodec<ByteBuf, SaturationPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.FLOAT, SaturationPayload::saturation,
            ByteBufCodecs.FLOAT, SaturationPayload::durationSec,
            ByteBufCodecs.FLOAT, SaturationPayload::easing,
            ByteBufCodecs.BOOL, SaturationPayload::noEasing,
            SaturationPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
