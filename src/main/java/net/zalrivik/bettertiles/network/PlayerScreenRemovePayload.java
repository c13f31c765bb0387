/*
 * Packs one string, layerId, into a custom payload: the codec writes it length-prefixed and reads
 * it back into a new record, and type() returns TYPE.
 */
package net.zalrivik.bettertiles.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Removes a player screen layer.
 */
public record PlayerScreenRemovePayload(String layerId) implements CustomPacketPayload {

    public static final Type<PlayerScreenRemovePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("bettertiles", "player_screen_remove"));

    /**
     * The whole body is the UTF-8 string with its VarInt length; a layerId of three ASCII
     * characters takes four bytes.
     */
    public static final StreamCodec<FriendlyByteBuf, PlayerScreenRemovePayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> buf.writeUtf(pkt.layerId()),
                    buf -> new PlayerScreenRemovePayload(buf.readUtf())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
