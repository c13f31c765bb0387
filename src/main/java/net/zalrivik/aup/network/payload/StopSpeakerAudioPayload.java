/*
 * Server-to-client message naming a speaker position and sound id to stop, with a fade duration,
 * routed to the client's stop handler.
 */
package net.zalrivik.aup.network.payload;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record StopSpeakerAudioPayload(
        BlockPos speakerPos,
        String soundId,
        float fadeDuration
) implements CustomPacketPayload {

    /**
     * Sender and receiver must agree on the id aup:stop_speaker_audio.
     */
    public static final Type<StopSpeakerAudioPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("aup", "stop_speaker_audio"));

    /**
     * Written as position, UTF string, then a raw 4-byte float, and read back in the same order.
     * The string is bounded by FriendlyByteBuf's default 32767-character cap.
     */
    public static final StreamCodec<FriendlyByteBuf, StopSpeakerAudioPayload> CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeBlockPos(payload.speakerPos);
                buf.writeUtf(payload.soundId);
                buf.writeFloat(payload.fadeDuration);
            },
            (buf) -> new StopSpeakerAudioPayload(
                    buf.readBlockPos(),
                    buf.readUtf(),
                    buf.readFloat()
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
