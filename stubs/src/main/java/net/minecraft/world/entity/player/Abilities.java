// Stand-in for Minecraft's Abilities: whether a player flies and builds as in creative mode.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean flying;
    public boolean instabuild;
}
