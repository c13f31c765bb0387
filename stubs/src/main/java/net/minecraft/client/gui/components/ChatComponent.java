// Stand-in for Minecraft's ChatComponent: the chat box. The stand-in game prints each message, without its
// formatting codes, as a "[CHAT]" line.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class ChatComponent {
    private final Consumer<String> out;

    public ChatComponent(Consumer<String> out) {
        this.out = out;
    }

    public void addMessage(Component message) {
        out.accept("[CHAT] " + message.getString().replaceAll("§.", ""));
    }
}
