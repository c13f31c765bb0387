/*
 * Carries a server identifier, a check-only flag and a list of TrackInfo entries. They are encoded
 * in that order, even though the record declares the flag last. The list goes out as a VarInt
 * count followed by each entry's own encoding. Decoding reads the count first to know how many
 * TrackInfo.decode calls to make.
 */
package net.zalrivik.syncup.network.payload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.zalrivik.syncup.storage.TrackInfo;

public record ServerManifestPayload(String serverId, List<TrackInfo> tracks, boolean isCheckOnly) implements CustomPacketPayload {

    public static final Type<ServerManifestPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("syncup", "server_manifest"));

    public static final StreamCodec<FriendlyByteBuf, ServerManifestPayload> CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeUtf(payload.serverId);
                buf.writeBoolean(payload.isCheckOnly);
                // The count must equal the number of entries written next. A list of 3 costs one
                // count byte, and an empty list sends just the zero count.
                buf.writeVarInt(payload.tracks.size());
                for (TrackInfo t : payload.tracks) {
                    t.encode(buf);
                }
            },
            buf -> {
                String serverId = buf.readUtf();
                boolean isCheck = buf.readBoolean();
                int size = buf.readVarInt();
                List<TrackInfo> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    list.add(TrackInfo.decode(buf));
                }
                return new ServerManifestPayload(serverId, list, isCheck);
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
