/*
 * Pairs a file name with that file's contents in one network message registered as
 * friend_cutscene_file. Unlike the chunked file payload, it has no index or count, so the whole
 * array travels at once.
 */
package net.zalrivik.hesync.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record FriendCutsceneFilePayload(String fileName, byte[] data) implements CustomPacketPayload {
    public static final Type<FriendCutsceneFilePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lumierasync", "friend_cutscene_file"));

    public static final StreamCodec<FriendlyByteBuf, FriendCutsceneFilePayload> CODEC = StreamCodec.of(
            (buf, pkt) -> {
                // The name is written before the length-prefixed bytes, and the decoder reads them
                // back in that same order.
                buf.writeUtf(pkt.fileName);
                buf.writeByteArray(pkt.data);
            },
            buf -> new FriendCutsceneFilePayload(buf.readUtf(), buf.readByteArray())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
