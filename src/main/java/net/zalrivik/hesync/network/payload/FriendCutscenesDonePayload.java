/*
 * Empty network message registered as friend_cutscenes_done under lumierasync. It holds no data
 * and signals by arrival alone.
 */
package net.zalrivik.hesync.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record FriendCutscenesDonePayload() implements CustomPacketPayload {
    public static final Type<FriendCutscenesDonePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lumierasync", "friend_cutscenes_done"));
    /**
     * Since the unit codec serializes nothing, adding fields to this record would also need a
     * codec that writes and reads them.
     */
    public static final StreamCodec<FriendlyByteBuf, FriendCutscenesDonePayload> CODEC = StreamCodec.unit(new FriendCutscenesDonePayload());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
