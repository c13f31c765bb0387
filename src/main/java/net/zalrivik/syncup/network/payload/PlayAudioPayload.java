/*
 * Carries one playback request of eighteen values and converts it to and from a byte buffer
 * through CODEC. The writer and the reader visit the components in the same fixed order, and
 * nothing on the wire marks where one field ends, so that order is the whole format. type() tags
 * every instance with the syncup:play_audio id, and that id selects this codec.
 */
package net.zalrivik.syncup.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PlayAudioPayload(
        String trackName,
        float volume,
        float pitch,
        float startSeconds,
        boolean hasStartEasing,
        float startEasingDuration,
        float startEasingStrength,
        boolean isEndLiteral,
        float endSeconds,
        boolean hasEndEasing,
        float endEasingDuration,
        float endEasingStrength,
        boolean isStereo,
        double posX,
        double posY,
        double posZ,
        float distance,
        float maxVolZone
) implements CustomPacketPayload {

    public static final Type<PlayAudioPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("syncup", "play_audio"));

    public static final StreamCodec<FriendlyByteBuf, PlayAudioPayload> CODEC = StreamCodec.of(
            (buf, payload) -> {
                // Apart from the length-prefixed track name, every value has a fixed width: ten
                // floats at 4 bytes, four booleans at 1 byte and three doubles at 8 bytes. Each
                // message is therefore 68 bytes plus the encoded name.
                buf.writeUtf(payload.trackName);
                buf.writeFloat(payload.volume);
                buf.writeFloat(payload.pitch);
                buf.writeFloat(payload.startSeconds);
                // The easing duration and strength are written even when the flag before them is
                // false. This keeps the layout the same for every message, which the reader needs
                // because it never skips a field.
                buf.writeBoolean(payload.hasStartEasing);
                buf.writeFloat(payload.startEasingDuration);
                buf.writeFloat(payload.startEasingStrength);
                buf.writeBoolean(payload.isEndLiteral);
                buf.writeFloat(payload.endSeconds);
                buf.writeBoolean(payload.hasEndEasing);
                buf.writeFloat(payload.endEasingDuration);
                buf.writeFloat(payload.endEasingStrength);
                buf.writeBoolean(payload.isStereo);
                buf.writeDouble(payload.posX);
                buf.writeDouble(payload.posY);
                buf.writeDouble(payload.posZ);
                buf.writeFloat(payload.distance);
                buf.writeFloat(payload.maxVolZone);
            },
            buf -> new PlayAudioPayload(
                    buf.readUtf(),
                    buf.readFloat(),
                    buf.readFloat(),
                    buf.readFloat(),
                    buf.readBoolean(),
                    buf.readFloat(),
                    buf.readFloat(),
                    buf.readBoolean(),
                    buf.readFloat(),
                    buf.readBoolean(),
                    buf.readFloat(),
                    buf.readFloat(),
                    buf.readBoolean(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readFloat(),
                    buf.readFloat()
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
