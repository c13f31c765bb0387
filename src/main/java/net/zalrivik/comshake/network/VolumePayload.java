/*
 * Holds volume, duration in seconds, an easing strength and an easing type string under a fixed
 * id, encoded by a hand-written codec in declaration order.
 */
package net.zalrivik.comshake.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record VolumePayload(
        float volume, float durationSec,
        float easingStrength, String easingType
) implements CustomPacketPayload {
    public static final Type<VolumePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("alls_useful_commands", "volume"));

    public static final StreamCodec<FriendlyByteBuf, VolumePayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        buf.writeFloat(payload.volume());
                        buf.writeFloat(payload.durationSec());
                        buf.writeFloat(payload.easingStrength());
                        // The easing type is sent last as text, after 12 bytes of floats, as a
                        // VarInt byte count plus UTF-8 bytes. Because it is last, its length
                        // changes only the total size, not any field offset.
                        buf.writeUtf(payload.easingType());
                    },
                    buf -> new VolumePayload(buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readUtf())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
