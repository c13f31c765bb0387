// Stand-in for Minecraft's HoverEvent: what hovering over chat text shows.
package net.minecraft.network.chat;

public class HoverEvent {
    public static class Action<T> {
        public static final Action<Component> SHOW_TEXT = new Action<>();
    }

    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.value = value;
    }

    public Object getValue() { return value; }
}
