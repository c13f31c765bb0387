/*
 * Carries a mode string, a list of pattern strings and a boolean state as a custom payload. The
 * codec writes the mode, then the list, then the flag, and the decoder reads them back in that
 * same sequence.
 */
package net.zalrivik.bettertiles.network;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PlayerInputBlockPayload(String mode, List<String> patterns, boolean state)
        implements CustomPacketPayload {

    public static final Type<PlayerInputBlockPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("bettertiles", "player_input_block"));

    public static final StreamCodec<FriendlyByteBuf, PlayerInputBlockPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {
                        buf.writeUtf(pkt.mode());
                        // writeCollection puts a VarInt count before the strings, so an empty list
                        // costs one byte, and readList reads that count to know how many strings
                        // follow.
                        buf.writeCollection(pkt.patterns(), (b, s) -> b.writeUtf(s));
                        buf.writeBoolean(pkt.state());
                    },
                    buf -> new PlayerInputBlockPayload(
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
