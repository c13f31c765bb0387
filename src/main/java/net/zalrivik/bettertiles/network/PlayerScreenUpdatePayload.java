/*
 * Serializes a layer record of id, stage, order, resolution mode, width, height, visibility and
 * raw pixel bytes. The encoder writes the eight fields in declaration order and the decoder reads
 * them in the same order into a new record; type() reports TYPE.
 */
package net.zalrivik.bettertiles.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Creates or updates a player screen layer. A null {@code pixelBuffer} is sent as an empty array.
 */
public record PlayerScreenUpdatePayload(
        String layerId,
        int stage,
        double order,
        String resolutionMode,
        int width,
        int height,
        boolean visible,
        byte[] pixelBuffer
) implements CustomPacketPayload {

    public static final Type<PlayerScreenUpdatePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("bettertiles", "player_screen_update"));

    public static final StreamCodec<FriendlyByteBuf, PlayerScreenUpdatePayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {
                        buf.writeUtf(pkt.layerId());
                        // stage, width and height use VarInt, so small non-negative values take
                        // one or two bytes; a width of 256 takes two, while any negative value
                        // takes five.
                        buf.writeVarInt(pkt.stage());
                        buf.writeDouble(pkt.order());
                        buf.writeUtf(pkt.resolutionMode());
                        buf.writeVarInt(pkt.width());
                        buf.writeVarInt(pkt.height());
                        buf.writeBoolean(pkt.visible());
                        // The array goes out as a VarInt length then its bytes, so readByteArray
                        // yields a zero-length array, never null; a 64-byte buffer costs one
                        // length byte plus 64. Record equals compares pixelBuffer by reference.
                        buf.writeByteArray(pkt.pixelBuffer() != null ? pkt.pixelBuffer() : new byte[0]);
                    },
                    buf -> new PlayerScreenUpdatePayload(
                            buf.readUtf(),
                            buf.readVarInt(),
                            buf.readDouble(),
                            buf.readUtf(),
                            buf.readVarInt(),
                            buf.readVarInt(),
                            buf.readBoolean(),
                            buf.readByteArray()
                    )
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
