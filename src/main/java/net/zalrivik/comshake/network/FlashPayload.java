/*
 * Describes a flash as an inbound colour with a fade-in time, a hold time, then a fade-out time
 * with a flag and an outbound colour, all moved by a hand-written codec. Writer and reader share
 * one field order of nine floats and one boolean, 37 bytes in total.
 */
package net.zalrivik.comshake.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 客户端闪光数据包
 */
public record FlashPayload(
        float rIn, float gIn, float bIn, float fadeIn,
        float hold,
        float fadeOut, boolean hasOut,
        float rOut, float gOut, float bOut
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<FlashPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("alls_useful_commands", "flash"));
    public static final StreamCodec<FriendlyByteBuf, FlashPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeFloat(payload.rIn); buf.writeFloat(payload.gIn); buf.writeFloat(payload.bIn);
                buf.writeFloat(payload.fadeIn);
                buf.writeFloat(payload.hold);
                // hasOut is written between fadeOut and the outbound colour, and the reader takes
                // a boolean at that same spot; the outbound colour is sent whatever hasOut holds.
                buf.writeFloat(payload.fadeOut); buf.writeBoolean(payload.hasOut);
                buf.writeFloat(payload.rOut); buf.writeFloat(payload.gOut); buf.writeFloat(payload.bOut);
            },
            buf -> new FlashPayload(
                    buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                    buf.readFloat(),
                    buf.readFloat(), buf.readBoolean(),
                    buf.readFloat(), buf.readFloat(), buf.readFloat()
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
