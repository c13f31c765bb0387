/*
 * Moves one numbered piece of a track's bytes: the name, the chunk's index, the total chunk count
 * and the raw data, in that order. Index and total travel as VarInts and the data as a
 * length-prefixed byte array, so each piece arrives with its position and the size of the whole
 * set.
 */
package net.zalrivik.syncup.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record UploadTrackChunkPayload(
        String trackName,
        int chunkIndex,
        int totalChunks,
        byte[] data
) implements CustomPacketPayload {

    public static final Type<UploadTrackChunkPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("syncup", "upload_track_chunk"));

    public static final StreamCodec<FriendlyByteBuf, UploadTrackChunkPayload> CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeUtf(payload.trackName);
                buf.writeVarInt(payload.chunkIndex);
                buf.writeVarInt(payload.totalChunks);
                // writeByteArray puts a VarInt length in front of the array, and readByteArray
                // uses it to know how many bytes to take. A 1000-byte chunk therefore costs 2
                // length bytes plus the data.
                buf.writeByteArray(payload.data);
            },
            buf -> new UploadTrackChunkPayload(
                    buf.readUtf(),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readByteArray()
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
