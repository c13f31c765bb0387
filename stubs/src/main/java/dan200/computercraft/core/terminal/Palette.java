// Stand-in for ComputerCraft's Palette: the RGB shown for each of the sixteen palette slots. Slot i
// holds colour index 15 - i, so slot 0 is black and slot 15 white by default.
package dan200.computercraft.core.terminal;

import dan200.computercraft.core.util.Colour;

public class Palette {
    private final double[][] colours = new double[16][];

    public Palette() {
        Colour[] all = Colour.values();
        for (int slot = 0; slot < 16; slot++) {
            colours[slot] = decodeRGB8(all[15 - slot].getHex());
        }
    }

    /**
     * The slot's red, green and blue, each 0 to 1, as a new array.
     */
    public synchronized double[] getColour(int slot) {
        return colours[slot].clone();
    }

    public synchronized void setColour(int slot, double r, double g, double b) {
        colours[slot] = new double[]{r, g, b};
    }

    /**
     * The slot's colour as opaque 0xAARRGGBB.
     */
    public synchronized int getRenderColours(int slot) {
        double[] c = colours[slot];
        return 0xFF000000 | (toByte(c[0]) << 16) | (toByte(c[1]) << 8) | toByte(c[2]);
    }

    /**
     * Splits 0xRRGGBB into red, green and blue, each 0 to 1.
     */
    public static double[] decodeRGB8(int rgb) {
        return new double[]{
                ((rgb >> 16) & 0xFF) / 255.0,
                ((rgb >> 8) & 0xFF) / 255.0,
                (rgb & 0xFF) / 255.0
        };
    }

    private static int toByte(double component) {
        return (int) Math.round(Math.max(0.0, Math.min(1.0, component)) * 255);
    }
}
