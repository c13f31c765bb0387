// Stand-in for Minecraft's ChatFormatting: the chat colours.
package net.minecraft;

public enum ChatFormatting {
    AQUA, GREEN
}
