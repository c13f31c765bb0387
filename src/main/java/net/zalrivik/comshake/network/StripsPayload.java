/*
 * Holds scale, rotate, three phase durations in seconds named in, hold and out, and an r, g, b
 * colour under a fixed id, encoded by a hand-written codec in declaration order.
 */
package net.zalrivik.comshake.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record StripsPayload(
        float scale, float rotate,
        float inSec, float holdSec, float outSec,
        float r, float g, float b
) implements CustomPacketPayload {
    public static final Type<StripsPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("alls_useful_commands", "strips"));

    public static final StreamCodec<FriendlyByteBuf, StripsPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        // All eight fields are floats, so each message is exactly 32 bytes.
                        // Because every field has the same type, a write moved without its
                        // matching read would not fail but would silently swap values, for example
                        // holdSec and outSec.
                        buf.writeFloat(payload.scale());
                        buf.writeFloat(payload.rotate());
                        buf.writeFloat(payload.inSec());
                        buf.writeFloat(payload.holdSec());
                        buf.writeFloat(payload.outSec());
                        buf.writeFloat(payload.r()); buf.writeFloat(payload.g()); buf.writeFloat(payload.b());
                    },
                    buf -> new StripsPayload(
                            buf.readFloat(), buf.readFloat(),
                            buf.readFloat(), buf.readFloat(), buf.readFloat(),
                            buf.readFloat(), buf.readFloat(), buf.readFloat()
                    )
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
