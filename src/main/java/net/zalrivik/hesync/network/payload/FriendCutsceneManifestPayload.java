/*
 * Sends a list of strings, held as validFiles, as a network message registered as
 * friend_cutscene_manifest.
 */
package net.zalrivik.hesync.network.payload;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.zalrivik.hesync.util.HESyncUtils;

public record FriendCutsceneManifestPayload(List<String> validFiles) implements CustomPacketPayload {
    public static final Type<FriendCutsceneManifestPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lumierasync", "friend_cutscene_manifest"));

    /**
     * List encoding lives in HESyncUtils.writeStringList and readStringList, the same pair the
     * request_files payload uses. Changing that helper changes the wire format of both messages.
     */
    public static final StreamCodec<FriendlyByteBuf, FriendCutsceneManifestPayload> CODEC = StreamCodec.of(
            (buf, pkt) -> HESyncUtils.writeStringList(buf, pkt.validFiles),
            buf -> new FriendCutsceneManifestPayload(HESyncUtils.readStringList(buf))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
