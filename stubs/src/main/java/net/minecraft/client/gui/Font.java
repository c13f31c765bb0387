// Stand-in for Minecraft's Font: measures text as if every character were 6 pixels wide (the common advance of the
// game's font); draws nothing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * CHAR_WIDTH;
    }

    /** Wraps the text into lines no wider than maxWidth, breaking at spaces where it can. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        String rest = text.getString();
        while (!rest.isEmpty()) {
            String line = plainSubstrByWidth(rest, Math.max(CHAR_WIDTH, maxWidth));
            int space = line.lastIndexOf(' ');
            if (line.length() < rest.length() && space > 0) line = line.substring(0, space + 1);
            lines.add(new FormattedCharSequence(line.stripTrailing()));
            rest = rest.substring(line.length());
        }
        return lines;
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth / CHAR_WIDTH)));
    }
}
