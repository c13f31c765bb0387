/*
 * Defines the server-to-client payload sent in reply to RequestServerTracksPayload in
 * SyncUpNetworking. It carries a server id string and the server's TrackInfo list, and the client
 * handles it in handleOpenSyncUp. The encoding is the id, then a VarInt count, then the bytes of
 * each TrackInfo.
 */
package net.zalrivik.syncup.network.payload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.zalrivik.syncup.storage.TrackInfo;

/**
 * Server → Client: SyncUp GUI ekranının açılması için gerekli server verisini içerir.
 */
public record OpenSyncUpGuiPayload(String serverId, List<TrackInfo> serverTracks) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<OpenSyncUpGuiPayload> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("syncup", "open_syncup_gui"));

    public static final StreamCodec<FriendlyByteBuf, OpenSyncUpGuiPayload> CODEC =
        StreamCodec.of(
            (buf, p) -> {
                // serverId is written first, so the reader must take it before the count; reading
                // them in a different order on either side would misread the whole packet.
                buf.writeUtf(p.serverId);
                buf.writeVarInt(p.serverTracks.size());
                for (TrackInfo t : p.serverTracks) t.encode(buf);
            },
            buf -> {
                String serverId = buf.readUtf();
                int count = buf.readVarInt();
                // Capacity is capped by the remaining bytes, as in the other list payloads.
                // TrackInfo.decode must consume exactly what encode wrote, or every later track in
                // the list is misread.
                List<TrackInfo> tracks = new ArrayList<>(Math.min(count, buf.readableBytes()));
                for (int i = 0; i < count; i++) tracks.add(TrackInfo.decode(buf));
                return new OpenSyncUpGuiPayload(serverId, tracks);
            }
        );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
