/*
 * Holds one boolean, unlocked, and moves it across the network as a single byte through
 * STREAM_CODEC, with type() naming the packet by TYPE.
 */
package net.zalrivik.bettertiles.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Locks or unlocks the player's mouse cursor.
 */
public record PlayerMouseLockPayload(boolean unlocked) implements CustomPacketPayload {

    /**
     * This id differs from the global mouse state payload's, so the two boolean packets stay
     * distinct on the wire even though their bodies are identical.
     */
    public static final Type<PlayerMouseLockPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("bettertiles", "player_mouse_lock"));

    public static final StreamCodec<FriendlyByteBuf, PlayerMouseLockPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> buf.writeBoolean(pkt.unlocked()),
                    buf -> new PlayerMouseLockPayload(buf.readBoolean())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
