/*
 * Starts or stops a persistent freeze using the same three switches as the timed freeze (gravity,
 * HUD visibility and camera) but with no duration. It is four booleans, four bytes, under the
 * "perm_freeze" id.
 */
package net.zalrivik.comshake.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PermFreezePayload(
        boolean isStop,
        boolean allowGravity, boolean hudVisible, boolean allowCamera
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<PermFreezePayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("alls_useful_commands", "perm_freeze"));

    public static final StreamCodec<FriendlyByteBuf, PermFreezePayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                // All four fields are single-byte booleans, so only their order identifies them;
                // the reader fills isStop, allowGravity, hudVisible and allowCamera from these
                // positions in turn.
                buf.writeBoolean(payload.isStop);
                buf.writeBoolean(payload.allowGravity);
                buf.writeBoolean(payload.hudVisible);
                buf.writeBoolean(payload.allowCamera);
            },
            buf -> new PermFreezePayload(
                    buf.readBoolean(),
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
