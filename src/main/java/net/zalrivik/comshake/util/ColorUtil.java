package net.zalrivik.comshake.util;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.network.chat.Component;

public class ColorUtil {
    private static final SimpleCommandExceptionType INVALID_COLOR =
        new SimpleCommandExceptionType(Component.literal("Invalid color format! Color must be in brackets: [R, G, B] with values 0-255 (e.g. [255, 255, 255] or [255, 0, 0])"));

    public record RGB(float r, float g, float b) {}

    /**
     * Parses a color string in the format "[R, G, B]" and returns RGB values as floats.
     * @param input Color string (e.g. "[255, 255, 255]")
     * @return RGB object with float values between 0 and 1
     * @throws CommandSyntaxException if the format is invalid
     */
    public static RGB parseColor(String input) throws CommandSyntaxException {
        if (input == null) throw INVALID_COLOR.create();
        String s = input.trim();
        // Allow optional surrounding quotes
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            s = s.substring(1, s.length() - 1).trim();
        }
        if (!s.startsWith("[") || !s.endsWith("]")) {
            throw INVALID_COLOR.create();
        }
        s = s.substring(1, s.length() - 1).trim();
        // A trailing comma leaves only two parts, because split drops trailing empty strings. An
        // empty middle part fails parseFloat instead. Both end as INVALID_COLOR.
        String[] parts = s.split(",");
        if (parts.length != 3) {
            throw INVALID_COLOR.create();
        }
        try {
            float rVal = Float.parseFloat(parts[0].trim());
            float gVal = Float.parseFloat(parts[1].trim());
            float bVal = Float.parseFloat(parts[2].trim());
            // Out-of-range values are clamped rather than rejected: 300 becomes 1.0, -5 becomes 0,
            // and 128 becomes about 0.502.
            float r = Math.max(0, Math.min(1, rVal / 255f));
            float g = Math.max(0, Math.min(1, gVal / 255f));
            float b = Math.max(0, Math.min(1, bVal / 255f));
            return new RGB(r, g, b);
        } catch (NumberFormatException e) {
            throw INVALID_COLOR.create();
        }
    }
}
