// Stand-in for Sodium's DefaultMaterials: the materials of the game's render layers.
package net.caffeinemc.mods.sodium.client.render.chunk.terrain.material;

public class DefaultMaterials {
    public static final Material CUTOUT_MIPPED = new Material();
}
