/*
 * Carries a map of string keys to string values as a network message registered as
 * client_manifest. Encoding and decoding are handed to HESyncUtils.writeStringMap and
 * readStringMap, so those two methods define the wire layout.
 */
package net.zalrivik.hesync.network.payload;

import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.zalrivik.hesync.util.HESyncUtils;

public record ClientManifestPayload(Map<String, String> manifest) implements CustomPacketPayload {
    public static final Type<ClientManifestPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lumierasync", "client_manifest"));

    /**
     * Writer and reader must stay mirror images, because the decoder rebuilds the record from the
     * bytes alone.
     */
    public static final StreamCodec<FriendlyByteBuf, ClientManifestPayload> CODEC = StreamCodec.of(
            (buf, pkt) -> HESyncUtils.writeStringMap(buf, pkt.manifest),
            buf -> new ClientManifestPayload(HESyncUtils.readStringMap(buf))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
