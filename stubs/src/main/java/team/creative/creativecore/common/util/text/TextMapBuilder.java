// Stand-in for CreativeCore's TextMapBuilder: values with the text that shows each.
package team.creative.creativecore.common.util.text;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

public class TextMapBuilder<T> {
    public final Map<T, Component> lines = new LinkedHashMap<>();

    public TextMapBuilder<T> addComponent(T key, Component text) {
        lines.put(key, text);
        return this;
    }
}
