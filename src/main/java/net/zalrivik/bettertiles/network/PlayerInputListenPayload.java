/*
 * Carries a mode, a list of pattern strings and a boolean state, encoded in that order and decoded
 * in that order into a new record. type() gives back the fixed TYPE id.
 */
package net.zalrivik.bettertiles.network;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PlayerInputListenPayload(String mode, List<String> patterns, boolean state)
        implements CustomPacketPayload {

    public static final Type<PlayerInputListenPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("bettertiles", "player_input_listen"));

    public static final StreamCodec<FriendlyByteBuf, PlayerInputListenPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {
                        buf.writeUtf(pkt.mode());
                        // The list goes out as a VarInt count followed by each string; for two
                        // patterns the decoder reads count 2, then exactly two strings, before the
                        // boolean.
                        buf.writeCollection(pkt.patterns(), (b, s) -> b.writeUtf(s));
                        buf.writeBoolean(pkt.state());
                    },
                    buf -> new PlayerInputListenPayload(
                            buf.readUtf(),
                            buf.readList(b -> b.readUtf()),
                            buf.readBoolean()
                    )
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
