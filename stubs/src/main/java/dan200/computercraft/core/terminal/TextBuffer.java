// Stand-in for ComputerCraft's TextBuffer: one fixed-length line of terminal characters.
package dan200.computercraft.core.terminal;

public class TextBuffer {
    private final char[] chars;

    public TextBuffer(char c, int length) {
        chars = new char[length];
        fill(c);
    }

    public int length() {
        return chars.length;
    }

    public char charAt(int index) {
        return chars[index];
    }

    public void fill(char c) {
        fill(c, 0, chars.length);
    }

    /**
     * Fills positions start (inclusive) to end (exclusive), clipped to the line.
     */
    public void fill(char c, int start, int end) {
        for (int i = Math.max(0, start); i < Math.min(end, chars.length); i++) {
            chars[i] = c;
        }
    }

    /**
     * Writes the text from position start on; what falls outside the line is dropped.
     */
    public void write(CharSequence text, int start) {
        for (int i = 0; i < text.length(); i++) {
            int pos = start + i;
            if (pos >= 0 && pos < chars.length) chars[pos] = text.charAt(i);
        }
    }

    @Override
    public String toString() {
        return new String(chars);
    }
}
