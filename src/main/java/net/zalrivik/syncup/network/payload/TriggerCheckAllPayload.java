/*
 * Declares a field-less message identified only by syncup:trigger_check_all. Encoding writes
 * nothing and decoding returns a new empty record, so a receiver acts on the type alone without
 * reading any payload bytes.
 */
package net.zalrivik.syncup.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TriggerCheckAllPayload() implements CustomPacketPayload {

    public static final Type<TriggerCheckAllPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("syncup", "trigger_check_all"));

    public static final StreamCodec<FriendlyByteBuf, TriggerCheckAllPayload> CODEC = StreamCodec.of(
            (buf, payload) -> {},
            buf -> new TriggerCheckAllPayload()
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
