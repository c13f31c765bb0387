/*
 * Empty network message registered as friend_ack in the lumierasync namespace. With no fields,
 * only its arrival carries meaning.
 */
package net.zalrivik.hesync.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record FriendAckPayload() implements CustomPacketPayload {
    public static final Type<FriendAckPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lumierasync", "friend_ack"));
    /**
     * The unit codec serializes nothing and hands back the same preset instance for each decoded
     * message.
     */
    public static final StreamCodec<FriendlyByteBuf, FriendAckPayload> CODEC = StreamCodec.unit(new FriendAckPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
