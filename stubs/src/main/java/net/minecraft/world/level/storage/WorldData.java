// Stand-in for Minecraft's WorldData: the saved world's settings; here only its name.
package net.minecraft.world.level.storage;

public interface WorldData {
    String getLevelName();
}
