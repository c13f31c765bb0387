// Stand-in for Minecraft's CommonComponents: texts many screens share.
package net.minecraft.network.chat;

public class CommonComponents {
    public static final Component GUI_CANCEL = Component.translatable("gui.cancel");
}
