// Stand-in for Minecraft's HoverEvent: what hovering over chat text shows (nothing hovers in the stand-in).
package net.minecraft.network.chat;

public class HoverEvent {
    public static class Action<T> {
        public static final Action<Component> SHOW_TEXT = new Action<>();
    }

    public <T> HoverEvent(Action<T> action, T value) {
    }
}
