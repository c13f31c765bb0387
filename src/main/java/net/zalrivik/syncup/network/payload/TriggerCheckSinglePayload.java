/*
 * Wraps a single player UUID in the syncup:trigger_check_single message. The codec writes it as 16
 * bytes and reads it back into a new record, and that UUID is the whole payload.
 */
package net.zalrivik.syncup.network.payload;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TriggerCheckSinglePayload(UUID targetPlayer) implements CustomPacketPayload {

    public static final Type<TriggerCheckSinglePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("syncup", "trigger_check_single"));

    public static final StreamCodec<FriendlyByteBuf, TriggerCheckSinglePayload> CODEC = StreamCodec.of(
            (buf, payload) -> {
                // The UUID is written without a null check, so targetPlayer must be set before
                // encoding.
                buf.writeUUID(payload.targetPlayer);
            },
            buf -> new TriggerCheckSinglePayload(buf.readUUID())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
