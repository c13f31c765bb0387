// Stand-in for Minecraft's MapColor: the colour of a block on maps.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor METAL = new MapColor();
}
