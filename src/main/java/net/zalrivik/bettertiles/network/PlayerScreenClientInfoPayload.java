package net.zalrivik.bettertiles.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The client's screen dimensions and GUI scale.
 *
 * @param screenWidth     Physical screen width in pixels.
 * @param screenHeight    Physical screen height in pixels.
 * @param guiScale        Client GUI scale factor.
 * @param guiScaledWidth  GUI-scaled screen width.
 * @param guiScaledHeight GUI-scaled screen height.
 */
public record PlayerScreenClientInfoPayload(
        int screenWidth,
        int screenHeight,
        double guiScale,
        int guiScaledWidth,
        int guiScaledHeight
) implements CustomPacketPayload {

    /**
     * Both sides must register this id for the dimensions to be delivered.
     */
    public static final Type<PlayerScreenClientInfoPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("bettertiles", "player_screen_client_info"));

    public static final StreamCodec<FriendlyByteBuf, PlayerScreenClientInfoPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {
                        // A VarInt takes 1 to 5 bytes. For example, 1920 fits in 2 bytes, while
                        // any negative value always takes 5.
                        buf.writeVarInt(pkt.screenWidth());
                        buf.writeVarInt(pkt.screenHeight());
                        // guiScale is a full 8-byte double between the physical and the scaled
                        // sizes. Moving it on one side only would misread every later dimension.
                        buf.writeDouble(pkt.guiScale());
                        buf.writeVarInt(pkt.guiScaledWidth());
                        // The decoder's argument order must stay identical to this write order.
                        buf.writeVarInt(pkt.guiScaledHeight());
                    },
                    buf -> new PlayerScreenClientInfoPayload(
                            buf.readVarInt(),
                            buf.readVarInt(),
                            buf.readDouble(),
                            buf.readVarInt(),
                            buf.readVarInt()
                    )
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
