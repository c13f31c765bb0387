// Stand-in for ComputerCraft's TermMethods: the colour helpers that turn Lua colour values (1 << index)
// into terminal colour indexes and back, and set a palette slot (15 - colour index).
package dan200.computercraft.core.apis;

import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.core.terminal.Terminal;

public abstract class TermMethods {
    /**
     * The Lua colour value of a colour index, e.g. 0 (white) gives 1 and 15 (black) 32768.
     */
    public static int encodeColour(int colour) {
        return 1 << colour;
    }

    /**
     * The colour index of a Lua colour value, taken from its highest set bit; e.g. 1 gives 0 and
     * 32768 gives 15.
     */
    public static int parseColour(int colour) throws LuaException {
        if (colour <= 0 || colour > 0xFFFF) throw new LuaException("Colour out of range");
        return 31 - Integer.numberOfLeadingZeros(colour);
    }

    /**
     * Sets a palette slot to red, green and blue (each 0 to 1) and reports the terminal changed.
     */
    public static void setColour(Terminal terminal, int slot, double r, double g, double b) {
        terminal.getPalette().setColour(slot, r, g, b);
        terminal.setChanged();
    }
}
