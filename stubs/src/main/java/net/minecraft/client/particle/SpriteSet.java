// Stand-in for Minecraft's SpriteSet: the sprites a particle type's definition names.
package net.minecraft.client.particle;

public interface SpriteSet {
}
