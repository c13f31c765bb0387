// Stand-in for Minecraft's ClickEvent: what clicking chat text does, such as running a command.
package net.minecraft.network.chat;

public record ClickEvent(Action action, String value) {
    public enum Action {
        RUN_COMMAND
    }
}
