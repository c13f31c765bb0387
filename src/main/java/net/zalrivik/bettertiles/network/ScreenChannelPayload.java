/*
 * Bundles a compound tag, a channel string and an int ordinal into a custom payload built on a
 * plain Netty ByteBuf. StreamCodec.composite pairs each field codec with its accessor, encodes in
 * that order and passes the three decoded values to the canonical constructor; type() returns
 * TYPE.
 */
package net.zalrivik.bettertiles.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ScreenChannelPayload(
        CompoundTag locationTag,
        String channel,
        int facingOrdinal
) implements CustomPacketPayload {

    public static final Type<ScreenChannelPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("bettertiles", "screen_channel"));

    /**
     * Reordering these pairs changes the wire layout, and the constructor reference must keep
     * matching the record's component order.
     */
    public static final StreamCodec<ByteBuf, ScreenChannelPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.COMPOUND_TAG, ScreenChannelPayload::locationTag,
                    ByteBufCodecs.STRING_UTF8,   ScreenChannelPayload::channel,
                    ByteBufCodecs.VAR_INT,       ScreenChannelPayload::facingOrdinal,
                    ScreenChannelPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
