// Stand-in for Sodium's Material: how a mesh's quads are drawn.
package net.caffeinemc.mods.sodium.client.render.chunk.terrain.material;

public class Material {
}
