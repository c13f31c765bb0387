/*
 * Sets or resets a persistent chromatic effect with an isReset flag, target strength, duration in
 * seconds, easing and a no-easing flag. A composite codec over a plain ByteBuf serializes them as
 * a boolean, three floats and a boolean, 14 bytes.
 */
package net.zalrivik.comshake.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 客户端常驻色散数据包
 */
public record PermChromaticPayload(
        boolean isReset, float targetStrength, float durationSec,
        float easing, boolean noEasing
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<PermChromaticPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("alls_useful_commands", "perm_chromatic"));

    /**
     * Each codec and getter pair is written in the listed order, and the decoded values reach the
     * constructor in that order; the two BOOL entries are told apart only by position.
     */
    public static final StreamCodec<ByteBuf, PermChromaticPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, PermChromaticPayload::isReset,
            ByteBufCodecs.FLOAT, PermChromaticPayload::targetStrength,
            ByteBufCodecs.FLOAT, PermChromaticPayload::durationSec,
            ByteBufCodecs.FLOAT, PermChromaticPayload::easing,
            ByteBufCodecs.BOOL, PermChromaticPayload::noEasing,
            PermChromaticPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
