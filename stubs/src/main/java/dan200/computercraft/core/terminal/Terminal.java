// Stand-in for ComputerCraft's Terminal: a grid of characters with a text and a background colour
// per cell, a cursor, the current colours and a palette. Colours are indexes 0 (white) to 15
// (black); colour lines hold them as hex digits, as blit strings do. Writing never moves the
// cursor. Each change to the cells or the palette calls the change callback.
package dan200.computercraft.core.terminal;

import dan200.computercraft.core.util.Colour;

import java.nio.ByteBuffer;

public class Terminal {
    private static final String HEX = "0123456789abcdef";

    private final boolean colour;
    private final Runnable onChanged;
    private final Palette palette = new Palette();

    private int width;
    private int height;
    private TextBuffer[] text;
    private TextBuffer[] textColour;
    private TextBuffer[] backgroundColour;

    private int cursorX = 0;
    private int cursorY = 0;
    private boolean cursorBlink = false;
    private int currentTextColour = Colour.WHITE.ordinal();
    private int currentBackgroundColour = Colour.BLACK.ordinal();

    /**
     * The callback, which may be null, is not called while constructing.
     */
    public Terminal(int width, int height, boolean colour, Runnable onChanged) {
        this.width = Math.max(0, width);
        this.height = Math.max(0, height);
        this.colour = colour;
        this.onChanged = onChanged;
        text = new TextBuffer[this.height];
        textColour = new TextBuffer[this.height];
        backgroundColour = new TextBuffer[this.height];
        for (int y = 0; y < this.height; y++) {
            text[y] = blankText();
            textColour[y] = blankTextColour();
            backgroundColour[y] = blankBackground();
        }
    }

    public synchronized int getWidth() {
        return width;
    }

    public synchronized int getHeight() {
        return height;
    }

    public boolean isColour() {
        return colour;
    }

    public Palette getPalette() {
        return palette;
    }

    public synchronized int getCursorX() {
        return cursorX;
    }

    public synchronized int getCursorY() {
        return cursorY;
    }

    /**
     * Positions start at 0 and may lie outside the terminal; writing there shows nothing.
     */
    public synchronized void setCursorPos(int x, int y) {
        cursorX = x;
        cursorY = y;
    }

    public synchronized boolean getCursorBlink() {
        return cursorBlink;
    }

    public synchronized void setCursorBlink(boolean blink) {
        cursorBlink = blink;
    }

    public synchronized int getTextColour() {
        return currentTextColour;
    }

    public synchronized void setTextColour(int colour) {
        currentTextColour = checkColour(colour);
    }

    public synchronized int getBackgroundColour() {
        return currentBackgroundColour;
    }

    public synchronized void setBackgroundColour(int colour) {
        currentBackgroundColour = checkColour(colour);
    }

    /**
     * Writes the text at the cursor in the current colours; what falls outside is dropped.
     */
    public synchronized void write(String s) {
        if (cursorY < 0 || cursorY >= height) return;
        text[cursorY].write(s, cursorX);
        textColour[cursorY].fill(HEX.charAt(currentTextColour), cursorX, cursorX + s.length());
        backgroundColour[cursorY].fill(HEX.charAt(currentBackgroundColour), cursorX, cursorX + s.length());
        setChanged();
    }

    /**
     * Writes characters with their own text and background colour digits at the cursor. The three
     * buffers are read from their positions on, without being moved.
     */
    public synchronized void blit(ByteBuffer chars, ByteBuffer textColours, ByteBuffer backgroundColours) {
        if (cursorY < 0 || cursorY >= height) return;
        text[cursorY].write(decode(chars), cursorX);
        textColour[cursorY].write(decode(textColours), cursorX);
        backgroundColour[cursorY].write(decode(backgroundColours), cursorX);
        setChanged();
    }

    /**
     * Blanks every cell in the current background colour; the cursor stays.
     */
    public synchronized void clear() {
        for (int y = 0; y < height; y++) {
            text[y] = blankText();
            textColour[y] = blankTextColour();
            backgroundColour[y] = blankBackground();
        }
        setChanged();
    }

    /**
     * Blanks the cursor's line in the current background colour.
     */
    public synchronized void clearLine() {
        if (cursorY < 0 || cursorY >= height) return;
        text[cursorY] = blankText();
        textColour[cursorY] = blankTextColour();
        backgroundColour[cursorY] = blankBackground();
        setChanged();
    }

    /**
     * Moves the lines up by the count (down when negative); lines coming in are blank.
     */
    public synchronized void scroll(int lines) {
        if (lines == 0) return;
        TextBuffer[] newText = new TextBuffer[height];
        TextBuffer[] newTextColour = new TextBuffer[height];
        TextBuffer[] newBackground = new TextBuffer[height];
        for (int y = 0; y < height; y++) {
            long from = (long) y + lines;
            if (from >= 0 && from < height) {
                newText[y] = text[(int) from];
                newTextColour[y] = textColour[(int) from];
                newBackground[y] = backgroundColour[(int) from];
            } else {
                newText[y] = blankText();
                newTextColour[y] = blankTextColour();
                newBackground[y] = blankBackground();
            }
        }
        text = newText;
        textColour = newTextColour;
        backgroundColour = newBackground;
        setChanged();
    }

    /**
     * Changes the size, keeping the cells that still fit; new cells are blank.
     */
    public synchronized void resize(int newWidth, int newHeight) {
        newWidth = Math.max(0, newWidth);
        newHeight = Math.max(0, newHeight);
        if (newWidth == width && newHeight == height) return;
        TextBuffer[] newText = new TextBuffer[newHeight];
        TextBuffer[] newTextColour = new TextBuffer[newHeight];
        TextBuffer[] newBackground = new TextBuffer[newHeight];
        int oldHeight = height;
        width = newWidth;
        height = newHeight;
        for (int y = 0; y < newHeight; y++) {
            newText[y] = blankText();
            newTextColour[y] = blankTextColour();
            newBackground[y] = blankBackground();
            if (y < oldHeight) {
                newText[y].write(text[y].toString(), 0);
                newTextColour[y].write(textColour[y].toString(), 0);
                newBackground[y].write(backgroundColour[y].toString(), 0);
            }
        }
        text = newText;
        textColour = newTextColour;
        backgroundColour = newBackground;
        setChanged();
    }

    /**
     * The characters of a line, or null outside the terminal.
     */
    public synchronized TextBuffer getLine(int y) {
        return y >= 0 && y < height ? text[y] : null;
    }

    /**
     * The text colour digits of a line, or null outside the terminal.
     */
    public synchronized TextBuffer getTextColourLine(int y) {
        return y >= 0 && y < height ? textColour[y] : null;
    }

    /**
     * The background colour digits of a line, or null outside the terminal.
     */
    public synchronized TextBuffer getBackgroundColourLine(int y) {
        return y >= 0 && y < height ? backgroundColour[y] : null;
    }

    /**
     * Calls the change callback; for changes made from outside, such as to the palette.
     */
    public void setChanged() {
        if (onChanged != null) onChanged.run();
    }

    /**
     * The colour index of a hex digit from a colour line or blit string, or the default colour's
     * index for any other character.
     */
    public static int getColour(char c, Colour def) {
        int digit = Character.digit(c, 16);
        return digit >= 0 ? digit : def.ordinal();
    }

    private TextBuffer blankText() {
        return new TextBuffer(' ', width);
    }

    private TextBuffer blankTextColour() {
        return new TextBuffer(HEX.charAt(currentTextColour), width);
    }

    private TextBuffer blankBackground() {
        return new TextBuffer(HEX.charAt(currentBackgroundColour), width);
    }

    private static int checkColour(int colour) {
        if (colour < 0 || colour > 15) throw new IllegalArgumentException("Colour index out of range: " + colour);
        return colour;
    }

    private static String decode(ByteBuffer buffer) {
        StringBuilder out = new StringBuilder(buffer.remaining());
        for (int i = buffer.position(); i < buffer.limit(); i++) {
            out.append((char) (buffer.get(i) & 0xFF));
        }
        return out.toString();
    }
}
