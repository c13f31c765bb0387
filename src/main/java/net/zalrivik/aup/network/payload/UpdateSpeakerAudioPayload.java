/*
 * Server-to-client message that changes range, volume, pitch and max-volume zone for audio at a
 * speaker position. It carries no sound id, so the speaker is addressed by position alone.
 */
package net.zalrivik.aup.network.payload;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record UpdateSpeakerAudioPayload(
        BlockPos speakerPos,
        float blockRad,
        float volume,
        float pitch,
        int maxVolZone
) implements CustomPacketPayload {

    public static final Type<UpdateSpeakerAudioPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("aup", "update_speaker_audio"));

    /**
     * Encoded as position, three 4-byte floats and a VarInt, then decoded in that order. Nothing
     * labels the floats, so the order blockRad, volume, pitch must match on both sides.
     */
    public static final StreamCodec<FriendlyByteBuf, UpdateSpeakerAudioPayload> CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeBlockPos(payload.speakerPos);
                buf.writeFloat(payload.blockRad);
                buf.writeFloat(payload.volume);
                buf.writeFloat(payload.pitch);
                buf.writeVarInt(payload.maxVolZone);
            },
            (buf) -> new UpdateSpeakerAudioPayload(
                    buf.readBlockPos(),
                    buf.readFloat(),
                    buf.readFloat(),
                    buf.readFloat(),
                    buf.readVarInt()
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
