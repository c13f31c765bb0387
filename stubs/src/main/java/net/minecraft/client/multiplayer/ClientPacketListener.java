// Stand-in for Minecraft's ClientPacketListener: the client's end of its connection. It shows system chat,
// sends chat commands, hands payloads to their registered client handlers, posts the login once the server has
// taken it and keeps the player's operator level.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final Connection connection;

    /**
     * The game's listener takes further constructor arguments, such as the connection cookie. This
     * stub takes only the client and the connection, and it claims the connection's frames for
     * itself.
     */
    public ClientPacketListener(Minecraft minecraft, Connection connection) {
        this.minecraft = minecraft;
        this.connection = connection;
        connection.setListener(this::handle);
    }

    public ClientLevel getLevel() {
        return minecraft.level;
    }

    public Connection getConnection() {
        return connection;
    }

    public void send(CustomPacketPayload payload) {
        connection.send(NetworkRegistry.encode(payload));
    }

    public void sendCommand(String command) {
        FriendlyByteBuf frame = Connection.frame(Connection.CHAT_COMMAND);
        frame.writeUtf(command);
        connection.send(frame);
    }

    private void handle(FriendlyByteBuf frame) {
        int kind = frame.readVarInt();
        if (kind == Connection.PAYLOAD) {
            NetworkRegistry.handle(true, frame, minecraft.player);
        } else if (kind == Connection.SYSTEM_CHAT) {
            minecraft.gui.getChat().addMessage(Component.literal(frame.readUtf(262144)));
        } else if (kind == Connection.LOGIN) {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(minecraft.player));
            minecraft.setScreen(null);
        } else if (kind == Connection.PERMISSION_LEVEL) {
            minecraft.player.permissionLevel = frame.readVarInt();
        }
    }
}
