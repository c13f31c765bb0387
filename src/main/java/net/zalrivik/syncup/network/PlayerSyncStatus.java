/*
 * Holds one player's sync state (id, name, progress, check code) and serializes it to and from a
 * network buffer.
 */
package net.zalrivik.syncup.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public record PlayerSyncStatus(
        UUID uuid,
        String name,
        float progress,
        int checkStatus
) {
    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(uuid);
        buf.writeUtf(name);
        buf.writeFloat(progress);
        buf.writeVarInt(checkStatus);
    }

    /**
     * Reads fields in exactly the order encode writes them; any reordering shifts every later
     * field.
     */
    public static PlayerSyncStatus decode(FriendlyByteBuf buf) {
        UUID uuid = buf.readUUID();
        String name = buf.readUtf();
        float progress = buf.readFloat();
        int check = buf.readVarInt();
        return new PlayerSyncStatus(uuid, name, progress, check);
    }
}
