/*
 * Server-to-client message carrying a speaker position, a sound id and a pause flag, routed to the
 * client's pause handler.
 */
package net.zalrivik.aup.network.payload;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PauseSpeakerAudioPayload(
        BlockPos speakerPos,
        String soundId,
        boolean pause
) implements CustomPacketPayload {

    /**
     * Sender and receiver must agree on the id aup:pause_speaker_audio for the message to be
     * matched.
     */
    public static final Type<PauseSpeakerAudioPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("aup", "pause_speaker_audio"));

    /**
     * Writer and reader must keep the same field order. The string is bounded by FriendlyByteBuf's
     * default limit of 32767 characters.
     */
    public static final StreamCodec<FriendlyByteBuf, PauseSpeakerAudioPayload> CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeBlockPos(payload.speakerPos);
                buf.writeUtf(payload.soundId);
                buf.writeBoolean(payload.pause);
            },
            (buf) -> new PauseSpeakerAudioPayload(buf.readBlockPos(), buf.readUtf(), buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
