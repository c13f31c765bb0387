/*
 * Moves a touch record across the network with a hand-written codec over a plain Netty ByteBuf.
 * encode writes two strings, two VarInts, two doubles and a final VarInt; decode reads them into
 * locals in that exact sequence and builds the record. type() returns TYPE.
 */
package net.zalrivik.bettertiles.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * A touch on a screen channel.
 *
 * <p>{@code pixelX} and {@code pixelY} are pixel coordinates, {@code normU} and {@code normV}
 * normalized coordinates, and {@code button} is the mouse button index.
 */
public record ScreenTouchPayload(
        String channel,
        String touchType,
        int pixelX,
        int pixelY,
        double normU,
        double normV,
        int button
) implements CustomPacketPayload {

    public static final Type<ScreenTouchPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("bettertiles", "screen_touch"));

    public static final StreamCodec<ByteBuf, ScreenTouchPayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public ScreenTouchPayload decode(ByteBuf buf) {
                    // Each read consumes bytes from buf, so these statements must stay in the same
                    // order as the writes in encode; swapping two lines would misread everything
                    // after them.
                    String ch   = ByteBufCodecs.STRING_UTF8.decode(buf);
                    String tt   = ByteBufCodecs.STRING_UTF8.decode(buf);
                    // VarInt sizes vary with the value: a pixelX of 10 takes one byte, 300 takes
                    // two, and a negative coordinate takes five.
                    int    px   = ByteBufCodecs.VAR_INT.decode(buf);
                    int    py   = ByteBufCodecs.VAR_INT.decode(buf);
                    double u    = ByteBufCodecs.DOUBLE.decode(buf);
                    double v    = ByteBufCodecs.DOUBLE.decode(buf);
                    int    btn  = ByteBufCodecs.VAR_INT.decode(buf);
                    return new ScreenTouchPayload(ch, tt, px, py, u, v, btn);
                }

                @Override
                public void encode(ByteBuf buf, ScreenTouchPayload payload) {
                    // For channel "a", touchType "b", pixels 10 and 300, any doubles and button 0,
                    // the body is 2 + 2 + 1 + 2 + 8 + 8 + 1 = 24 bytes.
                    ByteBufCodecs.STRING_UTF8.encode(buf, payload.channel());
                    ByteBufCodecs.STRING_UTF8.encode(buf, payload.touchType());
                    ByteBufCodecs.VAR_INT.encode(buf, payload.pixelX());
                    ByteBufCodecs.VAR_INT.encode(buf, payload.pixelY());
                    ByteBufCodecs.DOUBLE.encode(buf, payload.normU());
                    ByteBufCodecs.DOUBLE.encode(buf, payload.normV());
                    ByteBufCodecs.VAR_INT.encode(buf, payload.button());
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
