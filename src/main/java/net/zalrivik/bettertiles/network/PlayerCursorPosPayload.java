/*
 * Sends a pair of doubles, xpos and ypos, as a custom payload: STREAM_CODEC writes them as two
 * 8-byte doubles, 16 bytes in all, and type() reports the shared TYPE id.
 */
package net.zalrivik.bettertiles.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PlayerCursorPosPayload(double xpos, double ypos) implements CustomPacketPayload {

    public static final Type<PlayerCursorPosPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("bettertiles", "player_cursor_pos"));

    public static final StreamCodec<FriendlyByteBuf, PlayerCursorPosPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {
                        // Order matters here: the decoder's constructor arguments are evaluated
                        // left to right, so its first readDouble yields xpos.
                        buf.writeDouble(pkt.xpos());
                        buf.writeDouble(pkt.ypos());
                    },
                    buf -> new PlayerCursorPosPayload(buf.readDouble(), buf.readDouble())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
