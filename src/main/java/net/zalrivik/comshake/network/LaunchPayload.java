/*
 * Sends a launch as a velocity vector (vx, vy, vz) in doubles plus a lift flag. The codec writes
 * three 8-byte doubles and then one boolean, 25 bytes, and reads them back in the same order. The
 * doubles keep full precision, unlike the float fields of the other payloads.
 */
package net.zalrivik.comshake.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record LaunchPayload(
        double vx, double vy, double vz,
        boolean lift
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<LaunchPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("alls_useful_commands", "launch"));

    public static final StreamCodec<FriendlyByteBuf, LaunchPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeDouble(payload.vx);
                buf.writeDouble(payload.vy);
                buf.writeDouble(payload.vz);
                // lift follows the vector, and the reader decodes it last into the fourth
                // component.
                buf.writeBoolean(payload.lift);
            },
            buf -> new LaunchPayload(
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readBoolean()
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
