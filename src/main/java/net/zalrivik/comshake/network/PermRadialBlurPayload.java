/*
 * Sets or resets a persistent radial blur described by a shape name, target scale, outer and inner
 * blur amounts, duration in seconds, easing and a no-easing flag. The codec writes a boolean, a
 * length-prefixed string, five floats and a final boolean, so every field after the shape sits at
 * an offset that depends on the string's length. Reader and writer follow the record's component
 * order exactly.
 */
package net.zalrivik.comshake.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 客户端常驻径向模糊数据包
 * @param isReset 是否为重置指令
 * @param shape 形状
 * @param targetScale 最终半径/扩展比例
 * @param targetBlurOut 最终外部模糊度
 * @param targetBlurIn 最终内部模糊度
 * @param durationSec 淡入淡出时长（秒）
 * @param easing 插值强度
 * @param noEasing 是否无缓动
 */
public record PermRadialBlurPayload(
        boolean isReset, String shape, float targetScale,
        float targetBlurOut, float targetBlurIn,
        float durationSec, float easing, boolean noEasing
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<PermRadialBlurPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("alls_useful_commands", "perm_radial_blur"));

    public static final StreamCodec<FriendlyByteBuf, PermRadialBlurPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // The shape string must come second on both sides, because the reader cannot reach
                // the floats until it has consumed the string's length prefix and bytes.
                buf.writeBoolean(p.isReset); buf.writeUtf(p.shape);
                buf.writeFloat(p.targetScale); buf.writeFloat(p.targetBlurOut); buf.writeFloat(p.targetBlurIn);
                // These last three fields add nine bytes after the 12 bytes of scale and blur
                // values.
                buf.writeFloat(p.durationSec); buf.writeFloat(p.easing); buf.writeBoolean(p.noEasing);
            },
            buf -> new PermRadialBlurPayload(
                    buf.readBoolean(), buf.readUtf(),
                    buf.readFloat(), buf.readFloat(), buf.readFloat(),
                    buf.readFloat(), buf.readFloat(), buf.readBoolean()
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
