/*
 * Holds a timed chromatic request (strength, duration in seconds, easing and a no-easing flag) and
 * serializes it with a composite codec to a fixed 13 bytes: three 4-byte floats and one boolean
 * byte.
 */
package net.zalrivik.comshake.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 客户端色散渐变数据包
 */
public record ChromaticPayload(float strength, float durationSec, float easing, boolean noEasing) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ChromaticPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("alls_useful_commands", "chromatic"));

    /**
     * composite encodes each getter in the listed order and passes the decoded values to the
     * canonical constructor in that same order, so the list must follow the record's component
     * order; it works on a plain ByteBuf and needs no FriendlyByteBuf helpers.
     */
    public static final StreamCodec<ByteBuf, ChromaticPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.FLOAT, ChromaticPayload::strength,
            ByteBufCodecs.FLOAT, ChromaticPayload::durationSec,
            ByteBufCodecs.FLOAT, ChromaticPayload::easing,
            ByteBufCodecs.BOOL, ChromaticPayload::noEasing,
            ChromaticPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
