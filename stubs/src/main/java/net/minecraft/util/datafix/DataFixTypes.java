// Stand-in for Minecraft's DataFixTypes: the kind of saved data, for upgrading old files (none are upgraded here).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL
}
