/*
 * Defines the syncup:trigger_sync_all message, which carries no data. Its writer emits zero bytes
 * and its reader constructs an empty record, so the type id alone tells receivers which message
 * arrived.
 */
package net.zalrivik.syncup.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TriggerSyncAllPayload() implements CustomPacketPayload {

    public static final Type<TriggerSyncAllPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("syncup", "trigger_sync_all"));

    public static final StreamCodec<FriendlyByteBuf, TriggerSyncAllPayload> CODEC = StreamCodec.of(
            (buf, payload) -> {},
            buf -> new TriggerSyncAllPayload()
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
