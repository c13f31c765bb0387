// Stand-in for ComputerCraft's TermMethods: the terminal's Lua methods over getTerminal(), and the
// colour helpers that turn Lua colour values (1 << index) into terminal colour indexes and back.
// Lua positions start at 1; palette slots are 15 - colour index.
package dan200.computercraft.core.apis;

import dan200.computercraft.api.lua.Coerced;
import dan200.computercraft.api.lua.IArguments;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.core.terminal.Palette;
import dan200.computercraft.core.terminal.Terminal;

import java.nio.ByteBuffer;

public abstract class TermMethods {
    public abstract Terminal getTerminal() throws LuaException;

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

    /**
     * Writes at the cursor and moves the cursor past the text; nil writes nothing.
     */
    @LuaFunction
    public final void write(Coerced<String> text) throws LuaException {
        String s = text.value() != null ? text.value() : "";
        Terminal terminal = getTerminal();
        synchronized (terminal) {
            terminal.write(s);
            terminal.setCursorPos(terminal.getCursorX() + s.length(), terminal.getCursorY());
        }
    }

    @LuaFunction
    public final void scroll(int lines) throws LuaException {
        getTerminal().scroll(lines);
    }

    @LuaFunction
    public final Object[] getCursorPos() throws LuaException {
        Terminal terminal = getTerminal();
        return new Object[]{terminal.getCursorX() + 1, terminal.getCursorY() + 1};
    }

    @LuaFunction
    public final void setCursorPos(int x, int y) throws LuaException {
        getTerminal().setCursorPos(x - 1, y - 1);
    }

    @LuaFunction
    public final boolean getCursorBlink() throws LuaException {
        return getTerminal().getCursorBlink();
    }

    @LuaFunction
    public final void setCursorBlink(boolean blink) throws LuaException {
        getTerminal().setCursorBlink(blink);
    }

    @LuaFunction
    public final Object[] getSize() throws LuaException {
        Terminal terminal = getTerminal();
        return new Object[]{terminal.getWidth(), terminal.getHeight()};
    }

    @LuaFunction
    public final void clear() throws LuaException {
        getTerminal().clear();
    }

    @LuaFunction
    public final void clearLine() throws LuaException {
        getTerminal().clearLine();
    }

    @LuaFunction({"getTextColour", "getTextColor"})
    public final int getTextColour() throws LuaException {
        return encodeColour(getTerminal().getTextColour());
    }

    @LuaFunction({"setTextColour", "setTextColor"})
    public final void setTextColour(int colour) throws LuaException {
        getTerminal().setTextColour(parseColour(colour));
    }

    @LuaFunction({"getBackgroundColour", "getBackgroundColor"})
    public final int getBackgroundColour() throws LuaException {
        return encodeColour(getTerminal().getBackgroundColour());
    }

    @LuaFunction({"setBackgroundColour", "setBackgroundColor"})
    public final void setBackgroundColour(int colour) throws LuaException {
        getTerminal().setBackgroundColour(parseColour(colour));
    }

    @LuaFunction({"isColour", "isColor"})
    public final boolean isColour() throws LuaException {
        return getTerminal().isColour();
    }

    /**
     * Writes characters with their own colour digits and moves the cursor past them.
     */
    @LuaFunction
    public final void blit(ByteBuffer text, ByteBuffer textColour, ByteBuffer backgroundColour) throws LuaException {
        int length = text.remaining();
        if (textColour.remaining() != length || backgroundColour.remaining() != length) {
            throw new LuaException("Arguments must be the same length");
        }
        Terminal terminal = getTerminal();
        synchronized (terminal) {
            terminal.blit(text, textColour, backgroundColour);
            terminal.setCursorPos(terminal.getCursorX() + length, terminal.getCursorY());
        }
    }

    /**
     * (colour, 0xRRGGBB) or (colour, r, g, b) with components 0 to 1.
     */
    @LuaFunction({"setPaletteColour", "setPaletteColor"})
    public final void setPaletteColour(IArguments args) throws LuaException {
        int slot = 15 - parseColour(args.getInt(0));
        if (args.count() == 2) {
            double[] rgb = Palette.decodeRGB8(args.getInt(1));
            setColour(getTerminal(), slot, rgb[0], rgb[1], rgb[2]);
        } else {
            setColour(getTerminal(), slot, args.getFiniteDouble(1), args.getFiniteDouble(2), args.getFiniteDouble(3));
        }
    }

    @LuaFunction({"getPaletteColour", "getPaletteColor"})
    public final Object[] getPaletteColour(int colour) throws LuaException {
        double[] rgb = getTerminal().getPalette().getColour(15 - parseColour(colour));
        return new Object[]{rgb[0], rgb[1], rgb[2]};
    }
}
