// Stand-in for NeoForge's PacketDistributor: sends payloads over the player's or the client's connection.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor {
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft.getInstance().getConnection().send(payload);
        for (CustomPacketPayload p : payloads) Minecraft.getInstance().getConnection().send(p);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        player.connection.send(payload);
        // Each payload goes as its own packet; NeoForge bundles several payloads into one packet
        // for the player.
        for (CustomPacketPayload p : payloads) player.connection.send(p);
    }
}
