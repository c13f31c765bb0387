// Stand-in for CreativeCore's TextMapBuilder: values with the text that shows each.
package team.creative.creativecore.common.util.text;

import net.minecraft.network.chat.Component;

public class TextMapBuilder<T> {
    public TextMapBuilder<T> addComponent(T key, Component text) {
        return this;
    }
}
