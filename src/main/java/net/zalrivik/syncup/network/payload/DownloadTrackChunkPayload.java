/*
 * Defines the server-to-client packet that carries one slice of a track file, together with its
 * index and the total chunk count, so the client can place each slice; the client receives it
 * through handleDownloadChunk. Because data is an array, the record's generated equals and
 * hashCode compare it by reference, not by its contents.
 */
package net.zalrivik.syncup.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server → Client: Chunk olarak indirilen track dosyası.
 */
public record DownloadTrackChunkPayload(
    String trackName,
    int chunkIndex,
    int totalChunks,
    byte[] data
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<DownloadTrackChunkPayload> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("syncup", "download_track_chunk"));

    /**
     * writeByteArray puts the VarInt length in front of the bytes. readByteArray without a limit
     * rejects any length larger than the bytes left in the buffer.
     */
    public static final StreamCodec<FriendlyByteBuf, DownloadTrackChunkPayload> CODEC =
        StreamCodec.of(
            (buf, p) -> {
                buf.writeUtf(p.trackName);
                buf.writeVarInt(p.chunkIndex);
                buf.writeVarInt(p.totalChunks);
                buf.writeByteArray(p.data);
            },
            buf -> new DownloadTrackChunkPayload(
                buf.readUtf(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readByteArray()
            )
        );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
