/*
 * Defines the client-to-server list of track names to remove from the server. The list is only
 * passed to handleDeleteTracks when the sender has permission level 2.
 */
package net.zalrivik.syncup.network.payload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client → Server: Sunucudan silinmesi istenen trackler.
 */
public record DeleteServerTracksPayload(List<String> trackNames) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<DeleteServerTracksPayload> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("syncup", "delete_server_tracks"));

    /**
     * Count and strings are written by hand, which gives the same layout of a VarInt count
     * followed by the elements that writeCollection produces in ClientManifestStatusPayload.
     */
    public static final StreamCodec<FriendlyByteBuf, DeleteServerTracksPayload> CODEC =
        StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.trackNames.size());
                for (String name : p.trackNames) buf.writeUtf(name);
            },
            buf -> {
                int count = buf.readVarInt();
                // Capacity is capped at the remaining bytes, since every name needs at least one
                // length byte. The loop still runs count times, so a short packet fails inside
                // readUtf instead of allocating a huge list.
                List<String> names = new ArrayList<>(Math.min(count, buf.readableBytes()));
                for (int i = 0; i < count; i++) names.add(buf.readUtf());
                return new DeleteServerTracksPayload(names);
            }
        );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
