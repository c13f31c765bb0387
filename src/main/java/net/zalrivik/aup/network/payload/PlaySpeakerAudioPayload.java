/*
 * Server-to-client message describing one playback at a speaker: a track id, position, facing,
 * sound id, range, volume and pitch settings, a start tick, a start and end window in seconds,
 * fade times and a loop flag. Its codec serializes the fifteen components in declaration order.
 */
package net.zalrivik.aup.network.payload;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PlaySpeakerAudioPayload(
        UUID trackId,
        BlockPos speakerPos,
        Direction facing,
        String soundId,
        float blockRad,
        float volume,
        float pitch,
        int maxVolZone,
        long startTick,
        float startSeconds,
        float endSeconds,
        boolean isEndLiteral,
        float fadeInDuration,
        float fadeOutDuration,
        boolean loop
) implements CustomPacketPayload {

    public static final Type<PlaySpeakerAudioPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("aup", "play_speaker_audio"));

    public static final StreamCodec<FriendlyByteBuf, PlaySpeakerAudioPayload> CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeUUID(payload.trackId);
                buf.writeBlockPos(payload.speakerPos);
                // The enum travels as its ordinal in a VarInt, so both sides need the same
                // Direction constant order.
                buf.writeEnum(payload.facing);
                buf.writeUtf(payload.soundId);
                buf.writeFloat(payload.blockRad);
                buf.writeFloat(payload.volume);
                buf.writeFloat(payload.pitch);
                // VarInt and VarLong take fewer bytes for small non-negative values, while a
                // negative value costs the full width of 5 and 10 bytes.
                buf.writeVarInt(payload.maxVolZone);
                buf.writeVarLong(payload.startTick);
                buf.writeFloat(payload.startSeconds);
                buf.writeFloat(payload.endSeconds);
                buf.writeBoolean(payload.isEndLiteral);
                buf.writeFloat(payload.fadeInDuration);
                buf.writeFloat(payload.fadeOutDuration);
                buf.writeBoolean(payload.loop);
            },
            (buf) -> new PlaySpeakerAudioPayload(
                    buf.readUUID(),
                    buf.readBlockPos(),
                    buf.readEnum(Direction.class),
                    buf.readUtf(),
                    buf.readFloat(),
                    buf.readFloat(),
                    buf.readFloat(),
                    buf.readVarInt(),
                    buf.readVarLong(),
                    buf.readFloat(),
                    buf.readFloat(),
                    buf.readBoolean(),
                    buf.readFloat(),
                    buf.readFloat(),
                    buf.readBoolean()
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
