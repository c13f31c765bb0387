/*
 * Holds a strength, duration in ticks, easing and noEasing under an id in the comshake namespace,
 * encoded by a hand-written codec in declaration order.
 */
package net.zalrivik.comshake.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ShakePayload(
        float strength, int durationTicks,
        float easing, boolean noEasing
) implements CustomPacketPayload {
    public static final Type<ShakePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("comshake", "shake"));

    public static final StreamCodec<FriendlyByteBuf, ShakePayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        buf.writeFloat(payload.strength());
                        // Duration is a whole-tick int written as 4 bytes, not seconds as a float,
                        // and the message totals 13 bytes. The reader must take an int here to
                        // keep later fields aligned.
                        buf.writeInt(payload.durationTicks());
                        buf.writeFloat(payload.easing());
                        buf.writeBoolean(payload.noEasing());
                    },
                    buf -> new ShakePayload(buf.readFloat(), buf.readInt(), buf.readFloat(), buf.readBoolean())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
