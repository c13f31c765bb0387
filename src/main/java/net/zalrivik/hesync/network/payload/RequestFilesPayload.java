/*
 * Network message carrying a list of strings, held as neededFiles, registered as request_files in
 * the lumierasync namespace.
 */
package net.zalrivik.hesync.network.payload;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.zalrivik.hesync.util.HESyncUtils;

public record RequestFilesPayload(List<String> neededFiles) implements CustomPacketPayload {
    public static final Type<RequestFilesPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lumierasync", "request_files"));

    /**
     * Encoder and decoder use the same HESyncUtils list helpers as the cutscene manifest payload,
     * so the two messages share one list layout.
     */
    public static final StreamCodec<FriendlyByteBuf, RequestFilesPayload> CODEC = StreamCodec.of(
            (buf, pkt) -> HESyncUtils.writeStringList(buf, pkt.neededFiles),
            buf -> new RequestFilesPayload(HESyncUtils.readStringList(buf))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
