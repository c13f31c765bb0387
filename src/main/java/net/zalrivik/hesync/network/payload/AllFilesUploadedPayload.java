/*
 * Defines an empty network message registered under the lumierasync namespace as
 * all_files_uploaded. It carries no fields, so its arrival alone is the signal.
 */
package net.zalrivik.hesync.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AllFilesUploadedPayload() implements CustomPacketPayload {

    public static final Type<AllFilesUploadedPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lumierasync", "all_files_uploaded"));

    /**
     * The unit codec puts no bytes on the wire and decodes to this one preset instance.
     */
    public static final StreamCodec<FriendlyByteBuf, AllFilesUploadedPayload> CODEC = StreamCodec.unit(new AllFilesUploadedPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
