/*
 * Encodes a mode string, a pattern list, a boolean and a double into one custom payload and
 * decodes them back into a record. The encoder and decoder walk the fields in the same order,
 * which is the whole wire contract; type() supplies the fixed TYPE id.
 */
package net.zalrivik.bettertiles.network;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Input simulation request for the input events matching {@code patterns} in {@code mode},
 * with a {@code delta} amount.
 */
public record PlayerInputSimulatePayload(String mode, List<String> patterns, boolean state, double delta)
        implements CustomPacketPayload {

    public static final Type<PlayerInputSimulatePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("bettertiles", "player_input_simulate"));

    public static final StreamCodec<FriendlyByteBuf, PlayerInputSimulatePayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {
                        buf.writeUtf(pkt.mode());
                        buf.writeCollection(pkt.patterns(), (b, s) -> b.writeUtf(s));
                        buf.writeBoolean(pkt.state());
                        // With a one-character ASCII mode and one one-character pattern, the body
                        // spans 2 + 1 + 2 + 1 + 8 = 14 bytes, with delta as the last eight.
                        buf.writeDouble(pkt.delta());
                    },
                    buf -> new PlayerInputSimulatePayload(
                            buf.readUtf(),
                            buf.readList(b -> b.readUtf()),
                            buf.readBoolean(),
                            buf.readDouble()
                    )
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
