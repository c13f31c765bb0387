/*
 * Defines the server-to-client payload that carries a list of PlayerSyncStatus entries, which the
 * client passes to handleOpenSyncPlayers. The list is framed as a VarInt count followed by each
 * status's own encoding, so PlayerSyncStatus.decode must read exactly the bytes that its encode
 * wrote.
 */
package net.zalrivik.syncup.network.payload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.zalrivik.syncup.network.PlayerSyncStatus;

/**
 * Server → Client: Oyuncu bazlı sync durumunu gösteren GUI'yi açar.
 */
public record OpenSyncPlayersGuiPayload(List<PlayerSyncStatus> statuses) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<OpenSyncPlayersGuiPayload> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("syncup", "open_syncplayers_gui"));

    public static final StreamCodec<FriendlyByteBuf, OpenSyncPlayersGuiPayload> CODEC =
        StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.statuses.size());
                for (PlayerSyncStatus s : p.statuses) s.encode(buf);
            },
            buf -> {
                int count = buf.readVarInt();
                // Initial capacity is capped at the readable bytes, so a large declared count does
                // not preallocate a large list. The loop still tries to read count entries and
                // fails once the buffer runs out.
                List<PlayerSyncStatus> list = new ArrayList<>(Math.min(count, buf.readableBytes()));
                for (int i = 0; i < count; i++) list.add(PlayerSyncStatus.decode(buf));
                return new OpenSyncPlayersGuiPayload(list);
            }
        );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
