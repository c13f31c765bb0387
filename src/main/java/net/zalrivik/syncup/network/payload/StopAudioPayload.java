/*
 * Serializes a track name, a duration, an easing flag and an easing strength in declaration order
 * under the syncup:stop_audio type id. The reader must mirror this exact sequence.
 */
package net.zalrivik.syncup.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record StopAudioPayload(
        String trackName,
        float duration,
        boolean hasEasing,
        float easingStrength
) implements CustomPacketPayload {

    public static final Type<StopAudioPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("syncup", "stop_audio"));

    public static final StreamCodec<FriendlyByteBuf, StopAudioPayload> CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeUtf(payload.trackName);
                buf.writeFloat(payload.duration);
                // The strength float follows the flag whether or not easing is set, so every
                // message is a fixed 9 bytes after the name.
                buf.writeBoolean(payload.hasEasing);
                buf.writeFloat(payload.easingStrength);
            },
            buf -> new StopAudioPayload(
                    buf.readUtf(),
                    buf.readFloat(),
                    buf.readBoolean(),
                    buf.readFloat()
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
