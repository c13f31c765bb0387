/*
 * Wraps a single boolean flag in a custom payload whose codec writes it as one byte and reads it
 * back, with type() reporting the fixed TYPE id.
 */
package net.zalrivik.bettertiles.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Carries the global mouse state of a player: whether the mouse is unlocked.
 */
public record PlayerGlobalMouseStatePayload(boolean unlocked) implements CustomPacketPayload {

    /**
     * Sender and receiver must use this same namespace and path, since the id is what marks the
     * packet as this payload.
     */
    public static final Type<PlayerGlobalMouseStatePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("bettertiles", "player_global_mouse_state"));

    public static final StreamCodec<FriendlyByteBuf, PlayerGlobalMouseStatePayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> buf.writeBoolean(pkt.unlocked()),
                    buf -> new PlayerGlobalMouseStatePayload(buf.readBoolean())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
