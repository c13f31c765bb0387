/*
 * Empty record whose id alone is the message: its codec writes nothing and reads nothing,
 * returning a fresh instance, so an encoded message has zero payload bytes.
 */
package net.zalrivik.comshake.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record UnfreezePayload() implements CustomPacketPayload {
    public static final Type<UnfreezePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("alls_useful_commands", "unfreeze"));
    /**
     * Every instance equals every other, since a record with no components compares equal.
     */
    public static final StreamCodec<FriendlyByteBuf, UnfreezePayload> STREAM_CODEC =
            StreamCodec.of((buf, payload) -> {}, buf -> new UnfreezePayload());
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
