package net.zalrivik.bettertiles.compat.cc.screen;

import dan200.computercraft.api.lua.Coerced;
import dan200.computercraft.api.lua.IArguments;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.core.apis.TermMethods;
import dan200.computercraft.core.terminal.Terminal;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.zalrivik.bettertiles.network.PlayerScreenUpdatePayload;

/**
 * Lua peripheral for one screen layer: an RGBA pixel buffer with a ComputerCraft terminal drawn
 * into it. Most mutating calls push the whole buffer to the monitor's players right away unless
 * the layer is frozen.
 */
public class PlayerScreenLayer implements IPeripheral {
    private final String layerId;
    private final BetterTilesPlayerMonitor monitor;
    private int stage = 7;
    private double order = 0.0D;
    private String resolutionMode = "gui";
    private int pixelWidth = 480;
    private int pixelHeight = 270;
    private boolean visible = true;
    private boolean frozen = false;
    private boolean dirty = true;
    private boolean unlinked = false;

    private byte[] pixelBuffer;

    private Terminal terminal;
    private double textScale = 1.0D;
    /**
     * The pixels as they were before the last text render, and as that render left them. The next
     * render takes the text back from every pixel that nothing has drawn over since.
     */
    private int[] pixelsUnderText;
    private int[] pixelsWithText;

    public PlayerScreenLayer(String layerId, BetterTilesPlayerMonitor monitor) {
        this.layerId = layerId;
        this.monitor = monitor;
        initBuffer();
    }

    private void initBuffer() {
        // Four bytes per pixel in R, G, B, A order. All zeros means fully transparent, so a new or
        // resized layer shows nothing.
        this.pixelBuffer = new byte[this.pixelWidth * this.pixelHeight * 4];
        Arrays.fill(this.pixelBuffer, (byte)0);

        // Each cell is 6x9 pixels times textScale. At 480x270 and scale 1 the grid is 80x30.
        // Building a new Terminal here drops any text already written.
        int termW = Math.max(1, (int)Math.floor(this.pixelWidth / 6.0D / this.textScale));
        int termH = Math.max(1, (int)Math.floor(this.pixelHeight / 9.0D / this.textScale));
        this.terminal = new Terminal(termW, termH, true, this::syncTerminalToPixels);
        this.pixelsWithText = null;
    }

    public void markUnlinked() {
        this.unlinked = true;
    }

    private void checkLinked() throws LuaException {
        if (this.unlinked) {
            throw new LuaException("Layer is unlinked from computer");
        }
    }

    /**
     * Keeps dimensions from client reports within 1..4096, the same bounds the custom mode
     * enforces.
     */
    private static int clampDimension(int value) {
        return Math.max(1, Math.min(4096, value));
    }

    @Nonnull
    public String getType() {
        return "player_screen_layer";
    }

    @Override
    public boolean equals(@Nullable IPeripheral other) {
        // Two layers are the same peripheral when they share both layer id and monitor.
        return this == other || (other instanceof PlayerScreenLayer psl && psl.layerId.equals(this.layerId) && Objects.equals(psl.monitor, this.monitor));
    }

    public void syncToClient() {
        // While frozen nothing is sent and dirty stays set, so freeze(false) sends the pending
        // changes.
        if (this.frozen) {
            return;
        }

        List<ServerPlayer> targets = this.monitor.resolveTargets();
        // Returning early leaves dirty set, so the next flush or change still sends the full
        // state.
        if (targets.isEmpty()) {
            return;
        }

        // A copy is sent so later drawing cannot alter a payload that is still queued.
        byte[] bufferCopy = this.pixelBuffer != null ? this.pixelBuffer.clone() : null;

        PlayerScreenUpdatePayload payload = new PlayerScreenUpdatePayload(
                this.layerId,
                this.stage,
                this.order,
                this.resolutionMode,
                this.pixelWidth,
                this.pixelHeight,
                this.visible,
                bufferCopy
        );

        for (ServerPlayer player : targets) {
            PacketDistributor.sendToPlayer(player, payload);
        }
        this.dirty = false;
    }

    /**
     * Accepts a number (ARGB, used as is with no range check), an 8-digit hex string, or a table
     * with explicit alpha. Returns 0xAARRGGBB in a long.
     */
    public static long parseStrictColor(Object val) throws LuaException {
        if (val == null) {
            throw new LuaException("Color cannot be nil. Explicit ARGB color with alpha is required.");
        }

        if (val instanceof Number n) {
            return n.longValue();
        }

        if (val instanceof String s) {
            s = s.trim();
            // "#80FF0000", "0x80FF0000" and "80FF0000" all give 0x80FF0000.
            if (s.startsWith("#")) {
                s = s.substring(1);
            } else if (s.startsWith("0x") || s.startsWith("0X")) {
                s = s.substring(2);
            }

            if (s.length() != 8) {
                throw new LuaException("HEX color must have strictly 8 characters 0xAARRGGBB with explicit alpha (e.g. '0x80FF0000' or '0x00000000'). Length was " + s.length());
            }

            try {
                return Long.parseLong(s, 16);
            } catch (NumberFormatException e) {
                throw new LuaException("Invalid HEX color format: " + s);
            }
        }

        if (val instanceof Map<?, ?> m) {
            // Table keys may be names or array positions. Lua numbers may arrive as Double or
            // Integer keys, so both are checked.
            if (!m.containsKey("a") && !m.containsKey(4.0D) && !m.containsKey(4)) {
                throw new LuaException("Color table must contain key 'a' (0..255). Transparency must always be explicitly specified.");
            }

            Object ro = m.containsKey("r") ? m.get("r") : (m.containsKey(1.0D) ? m.get(1.0D) : m.get(1));
            Object go = m.containsKey("g") ? m.get("g") : (m.containsKey(2.0D) ? m.get(2.0D) : m.get(2));
            Object bo = m.containsKey("b") ? m.get("b") : (m.containsKey(3.0D) ? m.get(3.0D) : m.get(3));
            Object ao = m.containsKey("a") ? m.get("a") : (m.containsKey(4.0D) ? m.get(4.0D) : m.get(4));

            if (!(ro instanceof Number rn) || !(go instanceof Number gn) || !(bo instanceof Number bn) || !(ao instanceof Number an)) {
                throw new LuaException("Color table components r, g, b, a must all be numbers (0..255)");
            }

            // Each component keeps only its low 8 bits, so 256 becomes 0 and -1 becomes 255. For
            // example {255, 0, 0, 128} gives 0x80FF0000.
            long a = an.intValue() & 255L;
            long r = rn.intValue() & 255L;
            long g = gn.intValue() & 255L;
            long b = bn.intValue() & 255L;
            return (a << 24) | (r << 16) | (g << 8) | b;
        }

        throw new LuaException("Unsupported color format: expected 8-char HEX string '0xAARRGGBB', 32-bit DEC number, or table {r, g, b, a}");
    }

    @LuaFunction
    public final void drawPixel(int x, int y, Object color) throws LuaException {
        this.checkLinked();
        long argb = parseStrictColor(color);
        // A pixel outside the buffer is ignored without error and nothing is sent.
        if (x >= 0 && x < this.pixelWidth && y >= 0 && y < this.pixelHeight) {
            int idx = (y * this.pixelWidth + x) * 4;
            // The input is ARGB but the buffer is stored RGBA, so alpha is moved to the last byte.
            this.pixelBuffer[idx] = (byte)((int)((argb >> 16) & 255L));     // R
            this.pixelBuffer[idx + 1] = (byte)((int)((argb >> 8) & 255L)); // G
            this.pixelBuffer[idx + 2] = (byte)((int)(argb & 255L));        // B
            this.pixelBuffer[idx + 3] = (byte)((int)((argb >> 24) & 255L)); // A
            this.dirty = true;
            // Every single pixel sends the whole buffer. Freeze first when drawing many pixels.
            this.syncToClient();
        }
    }

    @LuaFunction
    public final void fillRect(int startX, int startY, int width, int height, Object color) throws LuaException {
        this.checkLinked();
        long argb = parseStrictColor(color);
        byte r = (byte)((int)((argb >> 16) & 255L));
        byte g = (byte)((int)((argb >> 8) & 255L));
        byte b = (byte)((int)(argb & 255L));
        byte a = (byte)((int)((argb >> 24) & 255L));

        // The rectangle is clipped to the buffer. A zero or negative width or height draws
        // nothing, but the buffer is still sent.
        int minX = Math.max(0, startX);
        int minY = Math.max(0, startY);
        int maxX = Math.min(this.pixelWidth, startX + width);
        int maxY = Math.min(this.pixelHeight, startY + height);

        for (int y = minY; y < maxY; ++y) {
            int rowOffset = y * this.pixelWidth * 4;
            for (int x = minX; x < maxX; ++x) {
                int idx = rowOffset + x * 4;
                this.pixelBuffer[idx] = r;
                this.pixelBuffer[idx + 1] = g;
                this.pixelBuffer[idx + 2] = b;
                this.pixelBuffer[idx + 3] = a;
            }
        }
        this.dirty = true;
        this.syncToClient();
    }

    @LuaFunction
    public final void clear(IArguments args) throws LuaException {
        this.checkLinked();
        // With no argument the buffer is cleared to transparent black.
        if (args.count() == 0) {
            Arrays.fill(this.pixelBuffer, (byte)0);
        } else {
            long argb = parseStrictColor(args.get(0));
            byte r = (byte)((int)((argb >> 16) & 255L));
            byte g = (byte)((int)((argb >> 8) & 255L));
            byte b = (byte)((int)(argb & 255L));
            byte a = (byte)((int)((argb >> 24) & 255L));
            for (int i = 0; i < this.pixelBuffer.length; i += 4) {
                this.pixelBuffer[i] = r;
                this.pixelBuffer[i + 1] = g;
                this.pixelBuffer[i + 2] = b;
                this.pixelBuffer[i + 3] = a;
            }
        }
        // Clears the terminal text as well, so it is not drawn again on the next text render.
        this.pixelsWithText = null;
        synchronized (this.terminal) {
            this.terminal.clear();
        }
        this.dirty = true;
        this.syncToClient();
    }

    @LuaFunction
    public final void freeze(boolean freeze) throws LuaException {
        this.checkLinked();
        this.frozen = freeze;
        if (!this.frozen && this.dirty) {
            this.syncToClient();
        }
    }

    @LuaFunction
    public final void flush() throws LuaException {
        this.checkLinked();
        this.syncToClient();
    }

    @LuaFunction
    public final void setPosition(int stage, double order) throws LuaException {
        this.checkLinked();
        // Only stages 5, 6 and 7 are accepted. Order is stored as given, with no range.
        if (stage < 5 || stage > 7) {
            throw new LuaException("Stage must be 5 (Screen 2D), 6 (In-Game HUD), or 7 (Post-HUD). Given: " + stage);
        }
        this.stage = stage;
        this.order = order;
        this.dirty = true;
        this.syncToClient();
    }

    @LuaFunction
    public final Object[] getPosition() throws LuaException {
        this.checkLinked();
        return new Object[]{this.stage, this.order};
    }

    @LuaFunction
    public final void setResolution(IArguments args) throws LuaException {
        this.checkLinked();
        // Locale.ROOT makes "GUI" or "Native" match the same way on every server locale.
        String mode = args.getString(0).toLowerCase(Locale.ROOT);
        if ("gui".equals(mode)) {
            this.resolutionMode = "gui";
            // Uses the size the client reported. If none is known, this is 960x540 (gui) or
            // 1920x1080 (native).
            PlayerScreenServerManager.ClientScreenInfo info = this.monitor.getEffectiveClientInfo();
            this.pixelWidth = clampDimension(info.guiScaledWidth());
            this.pixelHeight = clampDimension(info.guiScaledHeight());
            // Resizing reallocates both the buffer and the terminal, so all pixels and text are
            // lost.
            this.initBuffer();
        } else if ("native".equals(mode)) {
            this.resolutionMode = "native";
            PlayerScreenServerManager.ClientScreenInfo info = this.monitor.getEffectiveClientInfo();
            this.pixelWidth = clampDimension(info.screenWidth());
            this.pixelHeight = clampDimension(info.screenHeight());
            this.initBuffer();
        } else {
            if (!"custom".equals(mode)) {
                throw new LuaException("Invalid resolution mode: expected 'gui', 'native', or 'custom'");
            }
            int w = args.getInt(1);
            int h = args.getInt(2);
            // Custom sizes are rejected rather than clamped.
            if (w < 1 || h < 1 || w > 4096 || h > 4096) {
                throw new LuaException("Custom resolution must be between 1x1 and 4096x4096");
            }
            this.resolutionMode = "custom";
            this.pixelWidth = w;
            this.pixelHeight = h;
            this.initBuffer();
        }
        this.dirty = true;
        this.syncToClient();
    }

    @LuaFunction
    public final Object[] getResolution() throws LuaException {
        this.checkLinked();
        return new Object[]{this.pixelWidth, this.pixelHeight};
    }

    @LuaFunction
    public final void setVisible(boolean visible) throws LuaException {
        this.checkLinked();
        // Dirty is set so a frozen layer still sends the visibility change on unfreeze.
        this.visible = visible;
        this.dirty = true;
        this.syncToClient();
    }

    @LuaFunction
    public final boolean isVisible() throws LuaException {
        this.checkLinked();
        return this.visible;
    }

    @LuaFunction
    public final void write(Coerced<String> text) throws LuaException {
        this.checkLinked();
        // A nil value writes nothing and leaves the cursor in place.
        String s = text != null && text.value() != null ? text.value() : "";
        synchronized (this.terminal) {
            this.terminal.write(s);
            // Moves the cursor past the written text so the next write continues after it.
            this.terminal.setCursorPos(this.terminal.getCursorX() + s.length(), this.terminal.getCursorY());
        }
        this.syncTerminalToPixels();
        this.syncToClient();
    }

    @LuaFunction
    public final void blit(ByteBuffer text, ByteBuffer textColour, ByteBuffer backgroundColour) throws LuaException {
        this.checkLinked();
        int len = text.remaining();
        // The three blit strings must be the same length, one colour character per text character.
        if (textColour.remaining() != len || backgroundColour.remaining() != len) {
            throw new LuaException("Arguments must be the same length");
        }
        synchronized (this.terminal) {
            this.terminal.blit(text, textColour, backgroundColour);
            this.terminal.setCursorPos(this.terminal.getCursorX() + len, this.terminal.getCursorY());
        }
        this.syncTerminalToPixels();
        this.syncToClient();
    }

    @LuaFunction
    public final void setCursorPos(int x, int y) throws LuaException {
        this.checkLinked();
        synchronized (this.terminal) {
            // Lua positions start at 1 and the terminal's at 0. getCursorPos converts back.
            this.terminal.setCursorPos(x - 1, y - 1);
        }
    }

    @LuaFunction
    public final Object[] getCursorPos() throws LuaException {
        this.checkLinked();
        return new Object[]{this.terminal.getCursorX() + 1, this.terminal.getCursorY() + 1};
    }

    @LuaFunction
    public final void setCursorBlink(boolean blink) throws LuaException {
        this.checkLinked();
        this.terminal.setCursorBlink(blink);
    }

    @LuaFunction
    public final boolean getCursorBlink() throws LuaException {
        this.checkLinked();
        return this.terminal.getCursorBlink();
    }

    @LuaFunction
    public final Object[] getSize() throws LuaException {
        this.checkLinked();
        return new Object[]{this.terminal.getWidth(), this.terminal.getHeight()};
    }

    @LuaFunction
    public final void clearLine() throws LuaException {
        this.checkLinked();
        this.terminal.clearLine();
        this.syncTerminalToPixels();
        this.syncToClient();
    }

    @LuaFunction({"getTextColour", "getTextColor"})
    public final int getTextColour() throws LuaException {
        this.checkLinked();
        return TermMethods.encodeColour(this.terminal.getTextColour());
    }

    @LuaFunction({"setTextColour", "setTextColor"})
    public final void setTextColour(int colour) throws LuaException {
        this.checkLinked();
        this.terminal.setTextColour(TermMethods.parseColour(colour));
    }

    @LuaFunction({"getBackgroundColour", "getBackgroundColor"})
    public final int getBackgroundColour() throws LuaException {
        this.checkLinked();
        return TermMethods.encodeColour(this.terminal.getBackgroundColour());
    }

    @LuaFunction({"setBackgroundColour", "setBackgroundColor"})
    public final void setBackgroundColour(int colour) throws LuaException {
        this.checkLinked();
        this.terminal.setBackgroundColour(TermMethods.parseColour(colour));
    }

    @LuaFunction({"isColour", "isColor"})
    public final boolean isColour() throws LuaException {
        this.checkLinked();
        return this.terminal.isColour();
    }

    @LuaFunction
    public final void setTextScale(double scale) throws LuaException {
        this.checkLinked();
        // The scale is clamped to 0.5..5. The pixel size stays the same and only the grid changes:
        // 480 / 6 / 2 = 40 columns at scale 2.
        double clamped = Math.max(0.5D, Math.min(5.0D, scale));
        this.textScale = clamped;
        int termW = Math.max(1, (int)Math.floor(this.pixelWidth / 6.0D / this.textScale));
        int termH = Math.max(1, (int)Math.floor(this.pixelHeight / 9.0D / this.textScale));
        this.terminal.resize(termW, termH);
        this.syncTerminalToPixels();
        this.syncToClient();
    }

    @LuaFunction
    public final double getTextScale() throws LuaException {
        this.checkLinked();
        return this.textScale;
    }

    @LuaFunction
    public final void scroll(int y) throws LuaException {
        this.checkLinked();
        this.terminal.scroll(y);
        this.syncTerminalToPixels();
        this.syncToClient();
    }

    /**
     * Draws every terminal cell onto the current pixels and writes the result back. It sets dirty
     * but does not send; the caller does that.
     */
    private void syncTerminalToPixels() {
        if (this.pixelBuffer == null || this.terminal == null) return;

        int termW = this.terminal.getWidth();
        int termH = this.terminal.getHeight();
        if (termW <= 0 || termH <= 0) return;

        double charW = 6.0D * this.textScale;
        double charH = 9.0D * this.textScale;
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(this.pixelWidth, this.pixelHeight, java.awt.image.BufferedImage.TYPE_INT_ARGB);

        // Turns RGBA bytes into the packed ARGB ints that BufferedImage uses.
        int[] curPixels = new int[this.pixelWidth * this.pixelHeight];
        for (int i = 0; i < curPixels.length; i++) {
            int idx = i * 4;
            int r = this.pixelBuffer[idx] & 255;
            int g = this.pixelBuffer[idx + 1] & 255;
            int b = this.pixelBuffer[idx + 2] & 255;
            int a = this.pixelBuffer[idx + 3] & 255;
            curPixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
            if (this.pixelsWithText != null && curPixels[i] == this.pixelsWithText[i]) {
                curPixels[i] = this.pixelsUnderText[i];
            }
        }
        this.pixelsUnderText = curPixels;
        img.setRGB(0, 0, this.pixelWidth, this.pixelHeight, curPixels, 0, this.pixelWidth);

        java.awt.Graphics2D g2 = img.createGraphics();
        // Anti-aliasing blends glyph edges into the existing pixels, and that mix is stored until
        // the next text render takes it back.
        g2.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(java.awt.RenderingHints.KEY_FRACTIONALMETRICS, java.awt.RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        
        Font font = new Font("SansSerif", Font.BOLD, (int) Math.round(9.0 * this.textScale));
        g2.setFont(font);
        FontMetrics fm = g2.getFontMetrics();

        for (int y = 0; y < termH; y++) {
            for (int x = 0; x < termW; x++) {
                char ch = this.terminal.getLine(y).charAt(x);
                char bgChar = this.terminal.getBackgroundColourLine(y).charAt(x);
                char fgChar = this.terminal.getTextColourLine(y).charAt(x);

                int bgColourVal = dan200.computercraft.core.terminal.Terminal.getColour(bgChar, dan200.computercraft.core.util.Colour.BLACK);
                int fgColourVal = dan200.computercraft.core.terminal.Terminal.getColour(fgChar, dan200.computercraft.core.util.Colour.WHITE);

                // Maps the terminal colour to a palette slot.
                int bgIdx = 15 - bgColourVal;
                int fgIdx = 15 - fgColourVal;

                // Cell edges come from rounding the next cell's origin, so cells tile with no
                // gaps. At charW 4.5 the origins are 0, 5, 9, 14 and the widths alternate 5, 4, 5.
                int px = (int) Math.round(x * charW);
                int py = (int) Math.round(y * charH);
                int pw = (int) Math.round((x + 1) * charW) - px;
                int ph = (int) Math.round((y + 1) * charH) - py;

                // A background at slot 0 is not painted, so the pixels below show through that
                // cell.
                if (bgIdx > 0 && bgIdx < 16) {
                    double[] rgb = this.terminal.getPalette().getColour(bgIdx);
                    g2.setColor(new Color((float) rgb[0], (float) rgb[1], (float) rgb[2], 1.0f));
                    g2.fillRect(px, py, pw, ph);
                }

                // Spaces draw no glyph. Only their background is painted.
                if (ch != ' ' && fgIdx >= 0 && fgIdx < 16) {
                    double[] rgb = this.terminal.getPalette().getColour(fgIdx);
                    g2.setColor(new Color((float) rgb[0], (float) rgb[1], (float) rgb[2], 1.0f));
                    // Text is drawn at the baseline, one pixel above the font ascent below the
                    // cell top.
                    g2.drawString(String.valueOf(ch), px, py + fm.getAscent() - 1);
                }
            }
        }
        g2.dispose();

        int[] outPixels = img.getRGB(0, 0, this.pixelWidth, this.pixelHeight, null, 0, this.pixelWidth);
        this.pixelsWithText = outPixels;
        for (int i = 0; i < outPixels.length; i++) {
            int argb = outPixels[i];
            int idx = i * 4;
            this.pixelBuffer[idx] = (byte) ((argb >> 16) & 255);     // R
            this.pixelBuffer[idx + 1] = (byte) ((argb >> 8) & 255); // G
            this.pixelBuffer[idx + 2] = (byte) (argb & 255);        // B
            this.pixelBuffer[idx + 3] = (byte) ((argb >> 24) & 255); // A
        }
        this.dirty = true;
    }
}
