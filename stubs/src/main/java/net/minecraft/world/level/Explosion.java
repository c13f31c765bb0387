// Stand-in for Minecraft's Explosion: an explosion in a level (none happen in the stand-in).
package net.minecraft.world.level;

public class Explosion {
}
