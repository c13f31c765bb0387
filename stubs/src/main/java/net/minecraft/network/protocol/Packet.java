// Stand-in for Minecraft's Packet: a vanilla packet (the stand-in sends none of its own).
package net.minecraft.network.protocol;

public interface Packet<T> {
}
