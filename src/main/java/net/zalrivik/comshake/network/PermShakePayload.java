/*
 * Holds a stop flag plus strength, time in seconds, easing and noEasing values, tagged with a
 * fixed id and encoded by a hand-written codec that writes and reads the fields in one order.
 */
package net.zalrivik.comshake.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PermShakePayload(
        boolean isStop,
        float strength, float timeSec, float easing, boolean noEasing
) implements CustomPacketPayload {
    public static final Type<PermShakePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("alls_useful_commands", "perm_shake"));

    public static final StreamCodec<FriendlyByteBuf, PermShakePayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        // The reader rebuilds the record with reads in this same order, relying on
                        // Java's left-to-right argument evaluation, so every message is 14 bytes
                        // (1+4+4+4+1).
                        buf.writeBoolean(payload.isStop());
                        buf.writeFloat(payload.strength());
                        buf.writeFloat(payload.timeSec());
                        buf.writeFloat(payload.easing());
                        buf.writeBoolean(payload.noEasing());
                    },
                    buf -> new PermShakePayload(buf.readBoolean(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readBoolean())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
