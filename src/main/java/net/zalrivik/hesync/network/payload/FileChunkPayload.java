/*
 * Moves one piece of a file's bytes as a network message. Each piece is tagged with the file's
 * relative path, its own index and the total number of pieces.
 */
package net.zalrivik.hesync.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record FileChunkPayload(String relativePath, int chunkIndex, int totalChunks, byte[] data) implements CustomPacketPayload {
    public static final Type<FileChunkPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lumierasync", "file_chunk"));

    public static final StreamCodec<FriendlyByteBuf, FileChunkPayload> CODEC = StreamCodec.of(
            (buf, pkt) -> {
                // Field order on the wire is path, index, total, data, and the decoder below reads
                // them back in exactly that order.
                buf.writeUtf(pkt.relativePath);
                // Both counts are written as VarInts, which take fewer bytes for small values.
                buf.writeVarInt(pkt.chunkIndex);
                buf.writeVarInt(pkt.totalChunks);
                // writeByteArray prefixes the array with its length, which is how readByteArray
                // knows where the bytes end.
                buf.writeByteArray(pkt.data);
            },
            buf -> new FileChunkPayload(buf.readUtf(), buf.readVarInt(), buf.readVarInt(), buf.readByteArray())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
