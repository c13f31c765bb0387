/*
 * Defines an empty message whose only content is its type id, syncup:request_server_tracks. Its
 * codec writes no bytes, and the reader builds a fresh instance without consuming any, so the
 * arrival itself is the signal.
 */
package net.zalrivik.syncup.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RequestServerTracksPayload() implements CustomPacketPayload {

    public static final Type<RequestServerTracksPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("syncup", "request_server_tracks"));

    public static final StreamCodec<FriendlyByteBuf, RequestServerTracksPayload> CODEC = StreamCodec.of(
            (buf, payload) -> {},
            buf -> new RequestServerTracksPayload()
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
