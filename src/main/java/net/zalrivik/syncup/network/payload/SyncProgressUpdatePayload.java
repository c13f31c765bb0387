/*
 * Packs a player UUID, a float progress value and an integer status into the
 * syncup:sync_progress_update message, writing and reading them in that order.
 */
package net.zalrivik.syncup.network.payload;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SyncProgressUpdatePayload(UUID playerUuid, float progress, int checkStatus) implements CustomPacketPayload {

    public static final Type<SyncProgressUpdatePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("syncup", "sync_progress_update"));

    public static final StreamCodec<FriendlyByteBuf, SyncProgressUpdatePayload> CODEC = StreamCodec.of(
            (buf, payload) -> {
                // A UUID takes 16 bytes, written as two longs. The status is a VarInt, so values
                // from 0 to 127 fit in one byte, while a negative value takes five.
                buf.writeUUID(payload.playerUuid);
                buf.writeFloat(payload.progress);
                buf.writeVarInt(payload.checkStatus);
            },
            buf -> new SyncProgressUpdatePayload(
                    buf.readUUID(),
                    buf.readFloat(),
                    buf.readVarInt()
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
