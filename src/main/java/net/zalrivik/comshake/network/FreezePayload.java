/*
 * Carries a freeze request: a duration in seconds plus three switches for gravity, HUD visibility
 * and camera movement. It encodes to one float and three booleans, seven bytes, under the "freeze"
 * id in the shared namespace.
 */
package net.zalrivik.comshake.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record FreezePayload(
        float durationSec,
        boolean allowGravity,
        boolean hudVisible,
        boolean allowCamera
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<FreezePayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("alls_useful_commands", "freeze"));

    public static final StreamCodec<FriendlyByteBuf, FreezePayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeFloat(payload.durationSec);
                // The three booleans look the same on the wire, so only their position identifies
                // them; the reader below takes them in this order to fill allowGravity, hudVisible
                // and allowCamera.
                buf.writeBoolean(payload.allowGravity);
                buf.writeBoolean(payload.hudVisible);
                buf.writeBoolean(payload.allowCamera);
            },
            buf -> new FreezePayload(
                    buf.readFloat(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean()
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
