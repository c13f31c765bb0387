/*
 * Signals that an editor should open; the record has no components, so it carries meaning only
 * through its "open_editor" id.
 */
package net.zalrivik.comshake.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenEditorPayload() implements CustomPacketPayload {

    public static final Type<OpenEditorPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("alls_useful_commands", "open_editor"));

    /**
     * Encoding writes nothing and decoding builds a new empty record without touching the buffer,
     * so the body is zero bytes.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenEditorPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {},
            buf -> new OpenEditorPayload()
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
