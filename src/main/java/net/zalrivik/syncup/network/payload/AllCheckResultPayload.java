/*
 * Defines a server-to-client payload that carries one boolean, the outcome of a bulk check, under
 * the id syncup:all_check_result; the client routes it to handleAllCheckResult.
 */
package net.zalrivik.syncup.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server → Client: toplu kontrolün sonucu.
 */
public record AllCheckResultPayload(boolean allPassed) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<AllCheckResultPayload> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("syncup", "all_check_result"));

    /**
     * Writer and reader must stay symmetric: one boolean byte is written and one boolean byte is
     * read back.
     */
    public static final StreamCodec<FriendlyByteBuf, AllCheckResultPayload> CODEC =
        StreamCodec.of(
            (buf, p) -> buf.writeBoolean(p.allPassed),
            buf -> new AllCheckResultPayload(buf.readBoolean())
        );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
