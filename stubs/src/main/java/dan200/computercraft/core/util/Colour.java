// Stand-in for ComputerCraft's Colour: the sixteen terminal colours. A colour's ordinal is its
// index: the bit it has in Lua's colour values (1 << index) and its digit in blit strings.
package dan200.computercraft.core.util;

public enum Colour {
    WHITE(0xFFFFFF),
    ORANGE(0xFF9900),
    MAGENTA(0xFF00FF),
    LIGHT_BLUE(0x66B2FF),
    YELLOW(0xFFFF00),
    LIME(0x80FF00),
    PINK(0xFF99CC),
    GREY(0x808080),
    LIGHT_GREY(0xC0C0C0),
    CYAN(0x00C0C0),
    PURPLE(0x8000C0),
    BLUE(0x0040FF),
    BROWN(0x805020),
    GREEN(0x008000),
    RED(0xE00000),
    BLACK(0x000000);

    private final int rgb;

    Colour(int rgb) {
        this.rgb = rgb;
    }

    /**
     * The default colour as 0xRRGGBB.
     */
    public int getHex() {
        return rgb;
    }
}
