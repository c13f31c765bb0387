/*
 * Holds a stop flag, scale, rotate and timeSec values and an r, g, b colour triple, tagged with a
 * fixed id and encoded by a codec that writes and reads the seven fields in declaration order.
 */
package net.zalrivik.comshake.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PermStripsPayload(
        boolean isStop,
        float scale, float rotate, float timeSec,
        float r, float g, float b
) implements CustomPacketPayload {
    public static final Type<PermStripsPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("alls_useful_commands", "perm_strips"));

    /**
     * Each message is 25 bytes: one byte for the boolean and four for each of the six floats.
     */
    public static final StreamCodec<FriendlyByteBuf, PermStripsPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        buf.writeBoolean(payload.isStop());
                        buf.writeFloat(payload.scale());
                        buf.writeFloat(payload.rotate());
                        buf.writeFloat(payload.timeSec());
                        // Colour floats go out unclamped, and the reader takes them back in r, g,
                        // b order, so a write moved here without its read swaps channels.
                        buf.writeFloat(payload.r());
                        buf.writeFloat(payload.g());
                        buf.writeFloat(payload.b());
                    },
                    buf -> new PermStripsPayload(
                            buf.readBoolean(),
                            buf.readFloat(), buf.readFloat(), buf.readFloat(),
                            buf.readFloat(), buf.readFloat(), buf.readFloat()
                    )
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
