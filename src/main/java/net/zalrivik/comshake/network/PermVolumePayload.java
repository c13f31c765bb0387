/*
 * Holds a stop flag, volume, duration in seconds, easing strength and noEasing flag under a fixed
 * id, encoded by a hand-written codec in declaration order.
 */
package net.zalrivik.comshake.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PermVolumePayload(
        boolean isStop,
        float volume, float durationSec, float easingStrength, boolean noEasing
) implements CustomPacketPayload {
    public static final Type<PermVolumePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("alls_useful_commands", "perm_volume"));

    public static final StreamCodec<FriendlyByteBuf, PermVolumePayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        // Each message is 14 bytes (1+4+4+4+1). The reader calls the constructor
                        // with reads in this order, which Java evaluates left to right, so writes
                        // and reads must stay aligned.
                        buf.writeBoolean(payload.isStop());
                        buf.writeFloat(payload.volume());
                        buf.writeFloat(payload.durationSec());
                        buf.writeFloat(payload.easingStrength());
                        buf.writeBoolean(payload.noEasing());
                    },
                    buf -> new PermVolumePayload(buf.readBoolean(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readBoolean())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
