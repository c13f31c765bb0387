/*
 * Serializes one input event as two length-prefixed strings, a one-byte boolean and an 8-byte
 * double, in component order. type() returns TYPE so each instance reports the same packet id.
 */
package net.zalrivik.bettertiles.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * A single player input event: its mode, name, state and an optional {@code delta} amount.
 */
public record PlayerInputEventPayload(String mode, String name, boolean state, double delta) implements CustomPacketPayload {

    public static final Type<PlayerInputEventPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("bettertiles", "player_input_event"));

    public static final StreamCodec<FriendlyByteBuf, PlayerInputEventPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {
                        buf.writeUtf(pkt.mode());
                        buf.writeUtf(pkt.name());
                        buf.writeBoolean(pkt.state());
                        // delta is always written, even for an event with no amount to carry,
                        // because the decoder always reads a trailing double; dropping it here
                        // would leave the decoder eight bytes short.
                        buf.writeDouble(pkt.delta());
                    },
                    buf -> new PlayerInputEventPayload(
                            buf.readUtf(),
                            buf.readUtf(),
                            buf.readBoolean(),
                            buf.readDouble()
                    )
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
