// Stand-in for Minecraft's ClientboundLightUpdatePacketData: the light of a chunk sent to the client.
package net.minecraft.network.protocol.game;

public class ClientboundLightUpdatePacketData {
}
