// Stand-in for Minecraft's PatchedDataComponentMap: the data components of an item stack, as a GUI edits them.
package net.minecraft.core.component;

public class PatchedDataComponentMap {
}
