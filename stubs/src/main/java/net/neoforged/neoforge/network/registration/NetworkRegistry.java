// Stand-in for NeoForge's NetworkRegistry: the registered payload types. A payload is written with its codec as a
// frame (its type id, then its bytes) and read back on the receiving side, which calls the handler registered
// for that direction.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class NetworkRegistry {
    private record Entry(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> toClient, IPayloadHandler<?> toServer) {
    }

    private static final Map<ResourceLocation, Entry> PAYLOADS = new ConcurrentHashMap<>();

    static void register(CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec,
                         IPayloadHandler<?> handler, boolean toClient) {
        // A second registration of an id is merged into the same entry, taking the other
        // direction's handler and replacing the codec; NeoForge throws when a payload id is
        // registered twice.
        PAYLOADS.compute(type.id(), (id, old) -> new Entry(codec,
            toClient ? handler : old == null ? null : old.toClient(),
            toClient ? old == null ? null : old.toServer() : handler));
    }

    @SuppressWarnings("unchecked")
    public static FriendlyByteBuf encode(CustomPacketPayload payload) {
        Entry entry = PAYLOADS.get(payload.type().id());
        if (entry == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        FriendlyByteBuf frame = Connection.frame(Connection.PAYLOAD);
        frame.writeUtf(payload.type().id().toString());
        RegistryFriendlyByteBuf body = new RegistryFriendlyByteBuf(frame);
        body.writerIndex(frame.writerIndex());
        ((StreamCodec<? super RegistryFriendlyByteBuf, CustomPacketPayload>) entry.codec()).encode(body, payload);
        frame.writerIndex(body.writerIndex());
        return frame;
    }

    /** Reads the payload in the rest of the frame and calls its handler for this direction. */
    @SuppressWarnings("unchecked")
    public static void handle(boolean clientbound, FriendlyByteBuf frame, Player player) {
        ResourceLocation id = ResourceLocation.parse(frame.readUtf());
        Entry entry = PAYLOADS.get(id);
        IPayloadHandler<CustomPacketPayload> handler = (IPayloadHandler<CustomPacketPayload>) (entry == null ? null
            : clientbound ? entry.toClient() : entry.toServer());
        if (handler == null) throw new IllegalStateException("No " + (clientbound ? "client" : "server") + " handler for payload " + id);
        RegistryFriendlyByteBuf body = new RegistryFriendlyByteBuf(frame);
        CustomPacketPayload payload = (CustomPacketPayload) entry.codec().decode(body);
        if (body.isReadable()) throw new IllegalStateException("Payload " + id + " left " + body.readableBytes() + " bytes unread");
        handler.handle(payload, new IPayloadContext() {
            @Override
            public Player player() {
                return player;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        });
    }
}
