/*
 * Defines the client-to-server request for one track by name. The server handler passes the sender
 * and the name to handleClientRequestDownload without a permission check.
 */
package net.zalrivik.syncup.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client → Server: Tek bir track'i indirmek istediğini bildirir.
 */
public record ClientRequestTrackDownloadPayload(String trackName) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ClientRequestTrackDownloadPayload> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("syncup", "client_request_track_download"));

    /**
     * writeUtf writes a VarInt byte length followed by UTF-8 bytes, and readUtf with no argument
     * accepts up to 32767 characters.
     */
    public static final StreamCodec<FriendlyByteBuf, ClientRequestTrackDownloadPayload> CODEC =
        StreamCodec.of(
            (buf, p) -> buf.writeUtf(p.trackName),
            buf -> new ClientRequestTrackDownloadPayload(buf.readUtf())
        );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
