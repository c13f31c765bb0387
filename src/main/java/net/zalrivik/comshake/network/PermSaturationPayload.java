/*
 * Sets or resets a persistent saturation level with isReset, target saturation, duration in
 * seconds, easing and a no-easing flag. A composite codec over a plain ByteBuf encodes them as a
 * boolean, three floats and a boolean, 14 bytes, under the "perm_saturation" id.
 */
package net.zalrivik.comshake.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 客户端常驻饱和度数据包
 */
public record PermSaturationPayload(
        boolean isReset, float targetSaturation, float durationSec,
        float easing, boolean noEasing
) implements CustomPacketPayload {

    public static final Type<PermSaturationPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("alls_useful_commands", "perm_saturation"));
    /**
     * Entries run in record component order because composite writes them in this order and hands
     * the decoded values to the constructor by position; reordering one pair without changing the
     * record would mix up fields of the same type.
     */
    public static final StreamCodec<ByteBuf, PermSaturationPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, PermSaturationPayload::isReset,
            ByteBufCodecs.FLOAT, PermSaturationPayload::targetSaturation,
            ByteBufCodecs.FLOAT, PermSaturationPayload::durationSec,
            ByteBufCodecs.FLOAT, PermSaturationPayload::easing,
            ByteBufCodecs.BOOL, PermSaturationPayload::noEasing,
            PermSaturationPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
