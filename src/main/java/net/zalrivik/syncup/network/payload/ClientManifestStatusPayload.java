/*
 * Defines the client-to-server report of a manifest comparison. It says whether every track is
 * complete, how many are missing, whether it answers a check-only request, and which tracks the
 * client already holds in full. The server passes every field to handleClientStatus.
 */
package net.zalrivik.syncup.network.payload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client → Server: manifest kontrolü sonucu.
 * allOk: tüm trackler eksiksiz mi?
 * presentTracks: client üzerinde eksiksiz mevcut olan trackler.
 */
public record ClientManifestStatusPayload(boolean allOk, int missingCount, boolean isCheckOnly,
                                          List<String> presentTracks) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ClientManifestStatusPayload> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("syncup", "client_manifest_status"));

    /**
     * The wire order is boolean, VarInt, boolean, then a VarInt-prefixed list of UTF strings; the
     * reader must take the fields in exactly this order.
     */
    public static final StreamCodec<FriendlyByteBuf, ClientManifestStatusPayload> CODEC =
        StreamCodec.of(
            (buf, p) -> {
                buf.writeBoolean(p.allOk);
                buf.writeVarInt(p.missingCount);
                buf.writeBoolean(p.isCheckOnly);
                buf.writeCollection(p.presentTracks, (b, s) -> b.writeUtf(s));
            },
            buf -> {
                // The list factory caps its initial capacity at the readable byte count, because
                // each string takes at least a one-byte length prefix. For example, a declared
                // count of 1,000,000 with 40 bytes left allocates room for 40, and reading then
                // fails once the data runs out.
                return new ClientManifestStatusPayload(
                    buf.readBoolean(),
                    buf.readVarInt(),
                    buf.readBoolean(),
                    buf.readCollection(n -> new ArrayList<String>(Math.min(n, buf.readableBytes())), b -> b.readUtf())
                );
            }
        );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
