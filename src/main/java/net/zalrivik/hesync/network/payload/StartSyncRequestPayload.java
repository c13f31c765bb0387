/*
 * Empty network message registered as start_sync_request in the lumierasync namespace. Because it
 * carries no fields, it acts purely as a trigger.
 */
package net.zalrivik.hesync.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record StartSyncRequestPayload() implements CustomPacketPayload {

    public static final Type<StartSyncRequestPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lumierasync", "start_sync_request"));

    /**
     * One shared instance serves as the decoded value for every incoming message of this type,
     * which works because the record has no state.
     */
    public static final StreamCodec<FriendlyByteBuf, StartSyncRequestPayload> CODEC = StreamCodec.unit(new StartSyncRequestPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
