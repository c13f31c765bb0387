// Stand-in for Minecraft's ServerGamePacketListenerImpl: the server's end of one player's connection. It runs
// chat commands as that player and hands payloads to their registered server handlers.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    public final Connection connection;

    public ServerGamePacketListenerImpl(Connection connection, ServerPlayer player) {
        this.connection = connection;
        this.player = player;
        player.connection = this;
        connection.setListener(this::handle);
    }

    public void send(CustomPacketPayload payload) {
        connection.send(NetworkRegistry.encode(payload));
    }

    /** Vanilla packets: the stand-in's client reads the server's level, so they are dropped. */
    public void send(Packet<?> packet) {
    }

    public void sendSystemMessage(Component message) {
        FriendlyByteBuf frame = Connection.frame(Connection.SYSTEM_CHAT);
        frame.writeUtf(message.getString(), 262144);
        connection.send(frame);
    }

    /** Tells the client the player's operator level, as the game does at login and when it changes. */
    public void sendPermissionLevel() {
        FriendlyByteBuf frame = Connection.frame(Connection.PERMISSION_LEVEL);
        frame.writeVarInt(player.getServer().getProfilePermissions(player.getGameProfile()));
        connection.send(frame);
    }

    private void handle(FriendlyByteBuf frame) {
        int kind = frame.readVarInt();
        if (kind == Connection.PAYLOAD) {
            NetworkRegistry.handle(false, frame, player);
        } else if (kind == Connection.CHAT_COMMAND) {
            String command = frame.readUtf();
            player.getServer().getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        }
    }
}
