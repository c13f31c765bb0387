/*
 * Exposes a ComputerCraft peripheral of type "monitor" bound to a channel name, backed by a
 * ComputerCraft Terminal and an RGBA pixel buffer that the BetterTilesScreen structures on that
 * channel display. The constructor sizes the terminal from the pixel size and text scale and
 * registers both a touch listener and the monitor itself with ScreenManager. Lua calls either edit
 * the terminal, whose change callback redraws the whole terminal into the pixel buffer, or write
 * pixels directly. Each write ends in syncToScreens, which hands the same array to every screen on
 * the channel; direct pixel writes skip this while frozen. Touches come back as queued computer
 * events, and after unlink every call that runs checkLinked fails.
 */
package net.zalrivik.bettertiles.compat.cc;

import dan200.computercraft.api.lua.Coerced;
import dan200.computercraft.api.lua.IArguments;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.peripheral.AttachedComputerSet;
import dan200.computercraft.api.peripheral.IComputerAccess;
import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.core.apis.TermMethods;
import dan200.computercraft.core.terminal.Palette;
import dan200.computercraft.core.terminal.Terminal;
import dan200.computercraft.core.terminal.TextBuffer;
import dan200.computercraft.core.util.Colour;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.zalrivik.bettertiles.structure.screen.BetterTilesScreen;
import net.zalrivik.bettertiles.structure.screen.ScreenManager;

import team.creative.littletiles.common.structure.LittleStructure;

/**
 * One instance per channel is registered with ScreenManager; the pixel fields are public so that
 * code outside this class can read the buffer and its size directly.
 */
public class BetterTilesVirtualMonitor implements IPeripheral {
    /**
     * Key for every ScreenManager lookup (screens, touch listeners, monitor registration), and the
     * only field that equals compares.
     */
    private final String channel;
    /**
     * Computers currently attached; every queued touch event goes to all of them.
     */
    private final AttachedComputerSet computers = new AttachedComputerSet();

    // The underlying terminal used for text behavior
    private Terminal terminal;
    /**
     * Held so that unlink can remove exactly the object that was registered, since each evaluation
     * of a method reference may yield a new object.
     */
    private final Consumer<BetterTilesScreen.TouchEvent> touchListener;

    // Mirror ComputerCraft semantics
    private double textScale = 1.0; // 0.5 - 5.0
    /**
     * Set only by unlink and never cleared here, so unlinking is one-way for this instance.
     */
    private boolean unlinked = false;
    /**
     * While true, direct pixel writes skip syncToScreens; the terminal redraw path and flush still
     * push the buffer.
     */
    private boolean frozen = false;

    /**
     * 128x128 is used only when no screen exists on the channel at construction; otherwise
     * initTerminal copies the screen's size.
     */
    public int pixelWidth = 128;
    public int pixelHeight = 128;
    /**
     * Pixel (x, y) starts at byte (y * pixelWidth + x) * 4. The length must stay pixelWidth *
     * pixelHeight * 4, and screens hold this same array by reference, not a copy.
     */
    public byte[] pixelBuffer; // RGBA, 4 bytes per pixel

    /**
     * Controls whether touches also queue the plain mouse_* events in addition to the screen_*
     * events.
     */
    private boolean forwardGenericMouse = true;

    /**
     * initTerminal runs before the listener is registered because handleTouchEvent reads the
     * terminal's width and height.
     */
    public BetterTilesVirtualMonitor(String channel) {
        this.channel = channel;
        initTerminal();
        this.touchListener = this::handleTouchEvent;
        ScreenManager.addTouchListener(this.channel, touchListener);
        ScreenManager.registerMonitor(this.channel, this);
    }

    // Internals
    private void initTerminal() {
        // Taking the first screen's size keeps the new buffer the same shape as what that screen
        // already displays.
        BetterTilesScreen screen = this.getScreen();
        if (screen != null) {
            this.pixelWidth = screen.pixelWidth;
            this.pixelHeight = screen.pixelHeight;
        }

        // allocate pixel buffer initialized to opaque black
        this.pixelBuffer = new byte[pixelWidth * pixelHeight * 4];
        // Only the alpha byte of each pixel is set; the RGB bytes keep Java's default zero, so the
        // buffer starts as opaque black.
        for (int i = 0; i < pixelBuffer.length; i += 4) {
            pixelBuffer[i + 3] = (byte) 0xFF; // alpha
        }

        // Each character cell is 6x9 pixels at scale 1, divided by the scale. For example, 128x128
        // at scale 1 gives 21x14 cells, and at scale 0.5 gives 42x28. Math.max keeps at least one
        // row and column on tiny buffers.
        int termW = Math.max(1, (int) Math.floor(pixelWidth / 6.0 / textScale));
        int termH = Math.max(1, (int) Math.floor(pixelHeight / 9.0 / textScale));

        // The terminal is created in colour mode and given syncTerminalToPixels as its change
        // callback, which is how text edits reach the pixel buffer.
        this.terminal = new Terminal(
                termW,
                termH,
                true,
                this::syncTerminalToPixels
        );
    }

    /**
     * Assigns this monitor's array, not a copy, to each screen, so later writes show up once a
     * screen is marked dirty. A failure on one screen is swallowed so the others still update, and
     * the channel-wide dirty mark runs last.
     */
    private void syncToScreens() {
        for (BetterTilesScreen screen : ScreenManager.getScreens(this.channel)) {
            try {
                screen.pixelWidth = pixelWidth;
                screen.pixelHeight = pixelHeight;
                screen.pixelBuffer = pixelBuffer;
                screen.dirty = true;
            } catch (Throwable ignored) {
            }
        }
        BetterTilesScreen.markChannelDirty(this.channel);
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Prefers screens that are not client-side and falls back to client-side ones only when there
     * are none. Because the list is known to be non-empty, the fallback always leaves at least one
     * screen, so get(0) is reached only with exactly one.
     */
    private BetterTilesScreen getSingleScreenOrThrow() throws LuaException {
        var screens = ScreenManager.getScreens(this.channel);

        if (screens.isEmpty()) {
            throw new LuaException("No screens found on channel '" + this.channel + "'");
        }

        var effective = screens.stream()
                .filter(s -> !s.isClient()).toList();

        if (effective.isEmpty()) {
            effective = screens.stream()
                    .filter(LittleStructure::isClient).toList();
        }

        if (effective.size() > 1) {
            throw new LuaException("Multiple screens found on channel '" + this.channel + "' (" + effective.size() + " screens, expected exactly 1)");
        }

        return effective.get(0);
    }

    @Nullable
    public BetterTilesScreen getScreen() {
        // May return null when no screen is on the channel; the callers below each pick their own
        // fallback.
        return ScreenManager.findFirst(this.channel);
    }

    @Nonnull
    @Override
    public String getType() {
        // Reporting "monitor" lets Lua code treat this peripheral as a monitor.
        return "monitor";
    }

    @Override
    public void attach(@Nonnull IComputerAccess computer) {
        this.computers.add(computer);
    }

    @Override
    public void detach(@Nonnull IComputerAccess computer) {
        this.computers.remove(computer);
    }

    @Override
    public boolean equals(@Nullable IPeripheral other) {
        // Two distinct monitor instances on the same channel compare equal.
        return this == other || (other instanceof BetterTilesVirtualMonitor m && m.channel.equals(this.channel));
    }

    @Override
    public Object getTarget() {
        // Null when the channel has no screen.
        return this.getScreen();
    }

    public Terminal getTerminal() {
        return this.terminal;
    }

    // Terminal-like functions
    @LuaFunction
    public final void write(Coerced<String> text) throws LuaException {
        // Every Lua entry point that calls checkLinked fails the same way once unlink has run.
        this.checkLinked();

        // A missing or null argument is written as an empty string, which leaves the cursor where
        // it was.
        String s = text != null && text.value() != null ? text.value() : "";

        synchronized (this.terminal) {
            this.terminal.write(s);
            // Moves the cursor past the written text so the next write continues after it; this
            // runs under the same lock as the write so other synchronized terminal calls cannot
            // interleave.
            this.terminal.setCursorPos(this.terminal.getCursorX() + s.length(), this.terminal.getCursorY());
        }
    }

    @LuaFunction
    public final void scroll(int y) throws LuaException {
        this.checkLinked();
        this.terminal.scroll(y);
    }

    @LuaFunction
    public final Object[] getCursorPos() throws LuaException {
        this.checkLinked();
        // The terminal stores 0-based positions; Lua sees them 1-based, so cell (0,0) is reported
        // as (1,1).
        return new Object[]{this.terminal.getCursorX() + 1, this.terminal.getCursorY() + 1};
    }

    @LuaFunction
    public final void setCursorPos(int x, int y) throws LuaException {
        this.checkLinked();
        synchronized (this.terminal) {
            // Converts Lua's 1-based position back to the terminal's 0-based one.
            this.terminal.setCursorPos(x - 1, y - 1);
        }
    }

    @LuaFunction
    public final boolean getCursorBlink() throws LuaException {
        this.checkLinked();
        return this.terminal.getCursorBlink();
    }

    @LuaFunction
    public final void setCursorBlink(boolean blink) throws LuaException {
        this.checkLinked();
        this.terminal.setCursorBlink(blink);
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
    }

    @LuaFunction({"getTextColour", "getTextColor"})
    public final int getTextColour() throws LuaException {
        this.checkLinked();
        // encodeColour turns the terminal's colour index into the Lua colour flag; the setter
        // below uses parseColour for the reverse.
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
    public final void blit(ByteBuffer text, ByteBuffer textColour, ByteBuffer backgroundColour) throws LuaException {
        this.checkLinked();

        // The text buffer's remaining byte count decides the length, and both colour strings must
        // match it exactly.
        var len = text.remaining();

        if (textColour.remaining() == len && backgroundColour.remaining() == len) {
            synchronized (this.terminal) {
                this.terminal.blit(text, textColour, backgroundColour);
                // Advances the cursor by the blitted length, as write does.
                this.terminal.setCursorPos(this.terminal.getCursorX() + len, this.terminal.getCursorY());
            }
        } else {
            // Thrown before anything is drawn when the three lengths differ.
            throw new LuaException("Arguments must be the same length");
        }
    }

    @LuaFunction({"setPaletteColour", "setPaletteColor"})
    public final void setPaletteColour(IArguments args) throws LuaException {
        this.checkLinked();

        // Palette slots run opposite to colour indices, so the slot is 15 minus the parsed index;
        // colours.white (flag 1, index 0) maps to slot 15.
        int colour = 15 - TermMethods.parseColour(args.getInt(0));

        // With two arguments the second is a packed 0xRRGGBB integer that decodeRGB8 splits into
        // three 0..1 values; otherwise arguments 2 to 4 must be finite numbers.
        if (args.count() == 2) {
            int rgb = args.getInt(1);

            var current = Palette.decodeRGB8(rgb);

            TermMethods.setColour(this.terminal, colour, current[0], current[1], current[2]);
        } else {
            double r = args.getFiniteDouble(1);
            double g = args.getFiniteDouble(2);
            double b = args.getFiniteDouble(3);

            TermMethods.setColour(this.terminal, colour, r, g, b);
        }
    }

    @LuaFunction({"getPaletteColour", "getPaletteColor"})
    public final Object[] getPaletteColour(int colour) throws LuaException {
        this.checkLinked();

        // Uses the same reversed slot mapping as setPaletteColour and returns the three channels
        // as 0..1 doubles.
        int idx = 15 - TermMethods.parseColour(colour);

        synchronized (this.terminal) {
            var rgb = this.terminal.getPalette().getColour(idx);
            return new Object[]{rgb[0], rgb[1], rgb[2]};
        }
    }

    @LuaFunction
    public final void setTextScale(double scale) throws LuaException {
        this.checkLinked();

        // Both ends are inclusive; an out-of-range value leaves the scale and terminal unchanged.
        if (scale < 0.5 || scale > 5.0) {
            throw new LuaException("Expected number in range 0.5-5");
        }

        // The scale is stored before resizeTerminal reads it. For example, a 128-pixel-wide buffer
        // at scale 2 gets floor(128 / 12) = 10 columns.
        this.textScale = scale;
        this.resizeTerminal();
    }

    @LuaFunction
    public final double getTextScale() throws LuaException {
        this.checkLinked();
        return this.textScale;
    }

    /**
     * Runs on the main thread. Each dimension is clamped to 1..4096, so setResolution(0, 5000)
     * yields 1x4096. The new buffer is opaque black, so earlier pixels are discarded.
     */
    @LuaFunction( mainThread = true )
    public final void setResolution(int w, int h) throws LuaException {
        this.checkLinked();
        int newWidth = Math.max(1, Math.min(4096, w));
        int newHeight = Math.max(1, Math.min(4096, h));

        byte[] newBuffer = new byte[newWidth * newHeight * 4];
        for (int i = 0; i < newBuffer.length; i += 4) {
            newBuffer[i + 3] = (byte) 0xFF;
        }
        // syncTerminalToPixels is synchronized on this monitor too, so a terminal redraw never
        // sees the new array paired with the old size.
        synchronized (this) {
            this.pixelBuffer = newBuffer;
            this.pixelWidth = newWidth;
            this.pixelHeight = newHeight;
        }

        // Apply to all linked screens and mark them dirty
        for (BetterTilesScreen screen : ScreenManager.getScreens(this.channel)) {
            // The screen is resized first and then given this monitor's array, so every screen
            // ends up sharing the buffer just allocated.
            screen.setResolution(this.pixelWidth, this.pixelHeight);
            screen.pixelBuffer = this.pixelBuffer;
            screen.dirty = true;
        }

        // Registers again after the change so ScreenManager holds this monitor with its new
        // buffer.
        ScreenManager.registerMonitor(this.channel, this);

        // The terminal grid is recomputed from the new pixel size and the current text scale.
        resizeTerminal();
    }

    @LuaFunction
    public final Object[] getResolution() throws LuaException {
        this.checkLinked();
        return new Object[]{this.pixelWidth, this.pixelHeight};
    }

    /**
     * Requires exactly one effective screen. The pixels-per-side value is clamped to 1..4096 and
     * applied to that screen, and the monitor then adopts whatever size and buffer the screen
     * holds afterwards.
     */
    @LuaFunction(value = {"setBlockResolution", "setPixelsPerBlock", "setPixelsPerSide"}, mainThread = true)
    public final void setBlockResolution(int pixelsPerSide) throws LuaException {
        this.checkLinked();
        var screen = this.getSingleScreenOrThrow();
        var clamped = Math.max(1, Math.min(4096, pixelsPerSide));
        screen.setDensity(clamped);

        // Update local cache to stay in sync
        this.pixelWidth = screen.pixelWidth;
        this.pixelHeight = screen.pixelHeight;
        this.pixelBuffer = screen.pixelBuffer;
        ScreenManager.registerMonitor(this.channel, this);

        resizeTerminal();
    }

    @LuaFunction({"getBlockResolution", "getPixelsPerBlock", "getPixelsPerSide"})
    public final int getBlockResolution() throws LuaException {
        this.checkLinked();
        var screen = this.getSingleScreenOrThrow();
        // Reads the density stored on the single effective screen, failing like the setter when
        // there are zero or several.
        return screen.density;
    }

    @LuaFunction(value = {"blockResolution", "pixelsPerBlock", "pixelsPerSide"}, mainThread = true)
    public final Object blockResolution(IArguments args) throws LuaException {
        this.checkLinked();

        if (args.count() == 0) {
            return this.getBlockResolution();
        }

        this.setBlockResolution(args.getInt(0));
        return null;
    }

    @LuaFunction( mainThread = true )
    public final void setBrightness(int level) throws LuaException {
        this.checkLinked();
        // The level is passed to every screen on the channel without clamping here.
        for (BetterTilesScreen screen : ScreenManager.getScreens(this.channel)) {
            screen.setBrightness(level);
        }
    }

    @LuaFunction
    public final int getBrightness() throws LuaException {
        this.checkLinked();
        BetterTilesScreen screen = this.getScreen();
        // Reads from the first screen only and reports 0 when there is none.
        return screen != null ? screen.brightness : 0;
    }

    @LuaFunction( mainThread = true )
    public final void setInteractionRange(double range) throws LuaException {
        this.checkLinked();
        // The range is clamped to 1..256 blocks, and updateStructure runs on each screen after the
        // new value is stored.
        double clamped = Math.max(1.0, Math.min(256.0, range));
        for (BetterTilesScreen screen : ScreenManager.getScreens(this.channel)) {
            screen.interactionRange = clamped;
            screen.updateStructure();
        }
    }

    @LuaFunction
    public final double getInteractionRange() throws LuaException {
        this.checkLinked();
        BetterTilesScreen screen = this.getScreen();
        // 5.0 is reported when no screen exists.
        if (screen == null) return 5.0;
        return screen.interactionRange;
    }

    @LuaFunction
    public final Map<String, Object> getInfo() throws LuaException {
        this.checkLinked();
        // pixelWidth, pixelHeight and channel are always present; screen details appear only when
        // a screen exists.
        Map<String, Object> map = new HashMap<>();
        BetterTilesScreen screen = this.getScreen();
        if (screen != null) {
            // Any exception from the box lookup is ignored, so the grid and physical size keys may
            // be missing while brightness, range and facing are still reported.
            try {
                var sBox = screen.getSurroundingBox();
                if (sBox != null) {
                    map.put("grid", sBox.getGrid().count);
                    var aabb = sBox.getAABB();
                    var eff = screen.getEffectiveFacing(aabb);
                    map.put("physicalWidth", BetterTilesScreen.getPhysicalWidthBlocks(aabb, eff));
                    map.put("physicalHeight", BetterTilesScreen.getPhysicalHeightBlocks(aabb, eff));
                }
            } catch (Exception ignored) {}
            map.put("brightness", screen.brightness);
            map.put("interactionRange", screen.interactionRange);
            map.put("facing", screen.facing.name());
        }
        map.put("pixelWidth", pixelWidth);
        map.put("pixelHeight", pixelHeight);
        map.put("channel", channel);
        return map;
    }

    @LuaFunction
    public final Map<String, Object> getWorldPos(int pixelX, int pixelY) throws LuaException {
        this.checkLinked();
        var screen = this.getScreen();
        if (screen == null) {
            throw new LuaException("No screen connected on channel " + this.channel);
        }

        try {
            var sBox = screen.getSurroundingBox();
            // The fallback adds 0.5 on each axis so the coordinate is the center of the main block
            // rather than its corner.
            if (sBox == null) {
                // Fallback to main block pos when surrounding box is not available
                if (screen.mainBlock != null && screen.mainBlock.getPos() != null) {
                    var p = screen.mainBlock.getPos();
                    var fallback = new HashMap<String, Object>();
                    fallback.put("x", p.getX() + 0.5);
                    fallback.put("y", p.getY() + 0.5);
                    fallback.put("z", p.getZ() + 0.5);
                    return fallback;
                }
                // This exception is caught by the handler below, which gives the same main-block
                // fallback or reports it as a failed calculation.
                throw new LuaException("Screen surrounding box is not available");
            }

            var aabb = sBox.getAABB();
            var eff = screen.getEffectiveFacing(aabb);

            // Adding 0.5 aims at the pixel's center, so pixel 0 of 128 gives u = 0.0039 and pixel
            // 127 gives 0.996. Math.max avoids dividing by zero.
            double u = (pixelX + 0.5) / Math.max(1, this.pixelWidth);
            double v = (pixelY + 0.5) / Math.max(1, this.pixelHeight);
            // Clamping keeps pixels outside the buffer on the screen's edge instead of off the
            // face.
            u = Math.max(0.0, Math.min(1.0, u));
            v = Math.max(0.0, Math.min(1.0, v));

            var worldPos = BetterTilesScreen.calculateWorldPos(eff, aabb, u, v);

            var res = new HashMap<String, Object>();
            res.put("x", worldPos.x);
            res.put("y", worldPos.y);
            res.put("z", worldPos.z);
            return res;
        } catch (Throwable t) {
            // If something went wrong, fall back to main block pos
            if (screen.mainBlock != null && screen.mainBlock.getPos() != null) {
                var p = screen.mainBlock.getPos();
                var fallback = new HashMap<String, Object>();
                fallback.put("x", p.getX() + 0.5);
                fallback.put("y", p.getY() + 0.5);
                fallback.put("z", p.getZ() + 0.5);
                return fallback;
            }
            throw new LuaException("Failed to calculate world position: " + t.getMessage());
        }
    }

    /**
     * Does not call checkLinked, so calling it again has no further effect. It stops touch events
     * and removes the monitor from ScreenManager, and later Lua calls that check the link will
     * fail.
     */
    @LuaFunction( mainThread = true )
    public final void unlink() {
        this.unlinked = true;
        ScreenManager.removeTouchListener(this.channel, this.touchListener);
        ScreenManager.unregisterMonitor(this.channel, this);
    }

    // Compatibility helpers similar to monitor extras
    @LuaFunction
    public final void setForwardMouse(boolean forward) {
        // Runs without checkLinked, so it still works after unlink.
        this.forwardGenericMouse = forward;
    }

    @LuaFunction
    public final boolean getForwardMouse() {
        return this.forwardGenericMouse;
    }

    /**
     * Freezing only sets the flag; unfreezing pushes the buffer right away so writes made while
     * frozen appear.
     */
    @LuaFunction
    public final void freeze(boolean frozen) {
        this.frozen = frozen;
        if (!frozen) {
            this.syncToScreens(); // push pending pixel buffer changes
        }
    }

    // Pixel drawing functions
    @LuaFunction
    public final void flush() {
        // Pushes the buffer whether or not the monitor is frozen, and does not check the link.
        syncToScreens();
    }

    @LuaFunction
    public final void drawPixel(int x, int y, Object color) throws LuaException {
        this.checkLinked();
        if (this.pixelBuffer == null) return;
        if (x < 0 || x >= this.pixelWidth || y < 0 || y >= this.pixelHeight) return;
        long rgb = parsePixelColor(color);
        if (rgb < 0) return;
        // Row-major offset; for example x = 3, y = 2 in a 128-wide buffer starts at byte (2 * 128
        // + 3) * 4 = 1036.
        int idx = (y * this.pixelWidth + x) * 4;
        // Splits 0xRRGGBB into bytes, for example 0xFF8800 gives R 0xFF, G 0x88, B 0x00; alpha is
        // always forced to opaque.
        this.pixelBuffer[idx] = (byte) ((rgb >> 16) & 0xFF);
        this.pixelBuffer[idx + 1] = (byte) ((rgb >> 8) & 0xFF);
        this.pixelBuffer[idx + 2] = (byte) (rgb & 0xFF);
        this.pixelBuffer[idx + 3] = (byte) 0xFF;
        if (!frozen) syncToScreens();
    }

    @LuaFunction
    public final void clear(IArguments args) throws LuaException {
        this.checkLinked();
        // With no arguments this acts like a terminal clear and also paints every pixel with the
        // palette colour of the current background.
        if (args.count() == 0) {
            // Clear terminal and fill pixel buffer with current background color
            terminal.clear();
            // Also clear the pixel buffer to the palette background color
            if (this.pixelBuffer != null) {
                // Same reversed slot mapping as the palette methods.
                int bgIdx = 15 - terminal.getBackgroundColour();
                var bgRgb = terminal.getPalette().getColour(bgIdx);
                // Palette channels are 0..1 doubles scaled to bytes; 0.5 rounds to 128.
                byte r = (byte) Math.round(bgRgb[0] * 255);
                byte g = (byte) Math.round(bgRgb[1] * 255);
                byte b = (byte) Math.round(bgRgb[2] * 255);
                int total = this.pixelWidth * this.pixelHeight * 4;
                for (int i = 0; i < total; i += 4) {
                    this.pixelBuffer[i] = r;
                    this.pixelBuffer[i + 1] = g;
                    this.pixelBuffer[i + 2] = b;
                    this.pixelBuffer[i + 3] = (byte) 0xFF;
                }
                if (!frozen) syncToScreens();
            }
            return;
        }
        // With an argument only the pixel buffer is filled and the terminal is left as it is; a
        // colour that fails to parse makes the call a no-op.
        if (this.pixelBuffer == null) return;
        long rgb = parsePixelColor(args.get(0));
        if (rgb < 0) return;
        byte r = (byte) ((rgb >> 16) & 0xFF);
        byte g = (byte) ((rgb >> 8) & 0xFF);
        byte b = (byte) (rgb & 0xFF);
        int total = this.pixelWidth * this.pixelHeight * 4;
        for (int i = 0; i < total; i += 4) {
            this.pixelBuffer[i] = r;
            this.pixelBuffer[i + 1] = g;
            this.pixelBuffer[i + 2] = b;
            this.pixelBuffer[i + 3] = (byte) 0xFF;
        }
        if (!frozen) syncToScreens();
    }

    /**
     * Returns a 24-bit colour, or -1, which every caller treats as "skip". Numbers are truncated
     * with longValue; strings are trimmed, an optional "#" or "0x"/"0X" prefix is removed, and the
     * rest is parsed as hex, so "#FF0000" gives 16711680. A hex string that parses negative also
     * counts as invalid.
     */
    static long parsePixelColor(Object val) {
        if (val instanceof Number n) return n.longValue();
        if (val instanceof String s) {
            s = s.trim();
            if (s.startsWith("#")) s = s.substring(1);
            else if (s.startsWith("0x") || s.startsWith("0X")) s = s.substring(2);
            try { return Long.parseLong(s, 16); } catch (NumberFormatException ignored) {}
        }
        if (val instanceof java.util.Map<?, ?> m) {
            // Each channel is looked up by name first, then by position as a Double key, then as
            // an Integer key. Each channel is masked to 8 bits, so r = 300 contributes 44.
            Object ro = m.containsKey("r") ? m.get("r") : m.containsKey((double) 1) ? m.get((double) 1) : m.get(1);
            Object go = m.containsKey("g") ? m.get("g") : m.containsKey((double) 2) ? m.get((double) 2) : m.get(2);
            Object bo = m.containsKey("b") ? m.get("b") : m.containsKey((double) 3) ? m.get((double) 3) : m.get(3);
            if (ro instanceof Number rn && go instanceof Number gn && bo instanceof Number bn) {
                return ((long)(rn.intValue() & 0xFF) << 16) | ((long)(gn.intValue() & 0xFF) << 8) | (bn.intValue() & 0xFF);
            }
        }
        return -1;
    }

    @LuaFunction
    public final void drawPixels(IArguments args) throws LuaException {
        this.checkLinked();
        if (this.pixelBuffer == null) return;
        if (args.count() == 0) return;

        // Form 1: drawPixels(x, y, width, height, dataTable)
        if (args.count() >= 5 && args.get(4) instanceof java.util.Map<?, ?> data) {
            int startX = args.getInt(0);
            int startY = args.getInt(1);
            int width = args.getInt(2);
            int height = args.getInt(3);
            drawPixelsInternal(startX, startY, width, height, data);
            return;
        }

        // Form 1b: drawPixels(x, y, dataTable) where dataTable[x+1][y+1] has 1-based indices
        if (args.count() >= 3 && args.get(2) instanceof java.util.Map<?, ?> data1 && !(args.count() >= 5 && args.get(3) instanceof Number)) {
            int startX = args.getInt(0);
            int startY = args.getInt(1);
            // The outer table is indexed by column (x), so {{a,b,c},{d,e,f}} gives width 2 and
            // height 3 from the first column.
            int width = data1.size(); // number of top-level keys
            int height = 0;

            Object firstCol = data1.get(1.0) != null ? data1.get(1.0) : data1.get(1);
            if (firstCol instanceof java.util.Map<?, ?> colMap) {
                height = colMap.size();
            }
            // A flat list has no column table, so height falls back to width. Six flat values
            // become a 6x6 area, but only indices 1..6 exist, so one row of six pixels is drawn.
            if (height == 0) height = width;

            drawPixelsInternal(startX, startY, width, height, data1);
            return;
        }

        // Form 2: drawPixels(x, y, colorValue, width, height)
        if (args.count() >= 5 && (args.get(2) instanceof Number || args.get(2) instanceof String || args.get(2) instanceof java.util.Map)) {
            int startX = args.getInt(0);
            int startY = args.getInt(1);
            // An unparseable colour becomes -1, which makes fillRectInternal return without
            // drawing.
            long rgb = parsePixelColor(args.get(2));
            int width = args.getInt(3);
            int height = args.getInt(4);
            fillRectInternal(startX, startY, width, height, rgb);
            return;
        }

        throw new LuaException("Expected drawPixels(x, y, width, height, dataTable) or drawPixels(x, y, dataTable)");
    }

    @LuaFunction
    public final void fillRect(int startX, int startY, int width, int height, Object color) throws LuaException {
        this.checkLinked();
        long rgb = parsePixelColor(color);
        fillRectInternal(startX, startY, width, height, rgb);
    }

    @LuaFunction
    public final void drawPixelBlock(int startX, int startY, int width, int height, Map<?, ?> data) throws LuaException {
        this.checkLinked();
        drawPixelsInternal(startX, startY, width, height, data);
    }

    @LuaFunction
    public final void drawTexture(int startX, int startY, int width, int height, Map<?, ?> data) throws LuaException {
        this.checkLinked();
        drawPixelsInternal(startX, startY, width, height, data);
    }

    /**
     * Draws a width x height block from a Lua table, reading each pixel first as data[x][y] and
     * then as a flat row-major list, and skips anything missing or unparseable.
     */
    private void drawPixelsInternal(int startX, int startY, int width, int height, Map<?, ?> data) {
        if (this.pixelBuffer == null || width <= 0 || height <= 0 || data == null) return;
        int pw = this.pixelWidth;
        int ph = this.pixelHeight;
        // Clips the loop ranges to the buffer; long arithmetic prevents int overflow for extreme
        // start values. For example, startX = -2 with width 5 covers dx 2..4 (pixels 0..2), and
        // startX = 126 in a 128-wide buffer covers only dx 0..1.
        int dyStart = (int) Math.max(0L, -(long) startY);
        int dyEnd = (int) Math.min((long) height, (long) ph - startY);
        int dxStart = (int) Math.max(0L, -(long) startX);
        int dxEnd = (int) Math.min((long) width, (long) pw - startX);
        for (int dy = dyStart; dy < dyEnd; dy++) {
            int targetY = startY + dy;
            for (int dx = dxStart; dx < dxEnd; dx++) {
                int targetX = startX + dx;
                Object val = null;

                // First attempt: 2D format using 1-based indexing
                Object col = data.get((double) (dx + 1));
                if (col == null) {
                    col = data.get(dx + 1);
                }
                // A table holding "r" or "g" is a colour, not a column, so it is left for the
                // flat-list lookup.
                if (col instanceof java.util.Map<?, ?> colMap && !(colMap.containsKey("r") || colMap.containsKey("g"))) {
                    val = colMap.get((double) (dy + 1));
                    if (val == null) {
                        val = colMap.get(dy + 1);
                    }
                }

                // Fallback: 1D linear array format using 1-based flat index
                if (val == null) {
                    // The flat index is row-major using the width passed in, not the buffer width;
                    // for width 4, dx = 1, dy = 2 gives 2 * 4 + 1 + 1 = 10.
                    int idx1d = (dy * width + dx) + 1;
                    val = data.get((double) idx1d);
                    if (val == null) {
                        val = data.get(idx1d);
                    }
                }

                if (val == null) continue;
                long rgb = parsePixelColor(val);
                if (rgb < 0) continue;
                if (targetX < 0 || targetX >= pw || targetY < 0 || targetY >= ph) continue;

                int idx = (targetY * pw + targetX) * 4;
                this.pixelBuffer[idx] = (byte) ((rgb >> 16) & 0xFF);
                this.pixelBuffer[idx + 1] = (byte) ((rgb >> 8) & 0xFF);
                this.pixelBuffer[idx + 2] = (byte) (rgb & 0xFF);
                this.pixelBuffer[idx + 3] = (byte) 0xFF;
            }
        }
        // The buffer is synced once after the whole block rather than per pixel.
        if (!frozen) syncToScreens();
    }

    private void fillRectInternal(int startX, int startY, int width, int height, long rgb) {
        // A negative colour means a parse failure, so nothing is drawn.
        if (this.pixelBuffer == null || width <= 0 || height <= 0 || rgb < 0) return;
        int pw = this.pixelWidth;
        int ph = this.pixelHeight;
        byte r = (byte) ((rgb >> 16) & 0xFF);
        byte g = (byte) ((rgb >> 8) & 0xFF);
        byte b = (byte) (rgb & 0xFF);
        byte a = (byte) 0xFF;
        // Same clipping as drawPixelsInternal; fillRect(-10, -10, 20, 20) on a 128x128 buffer
        // fills only pixels 0..9 on both axes.
        int dyStart = (int) Math.max(0L, -(long) startY);
        int dyEnd = (int) Math.min((long) height, (long) ph - startY);
        int dxStart = (int) Math.max(0L, -(long) startX);
        int dxEnd = (int) Math.min((long) width, (long) pw - startX);
        for (int dy = dyStart; dy < dyEnd; dy++) {
            int ty = startY + dy;
            if (ty < 0 || ty >= ph) continue;
            for (int dx = dxStart; dx < dxEnd; dx++) {
                int tx = startX + dx;
                if (tx < 0 || tx >= pw) continue;
                int idx = (ty * pw + tx) * 4;
                this.pixelBuffer[idx] = r;
                this.pixelBuffer[idx + 1] = g;
                this.pixelBuffer[idx + 2] = b;
                this.pixelBuffer[idx + 3] = a;
            }
        }
        if (!frozen) syncToScreens();
    }

    /**
     * Called at the start of the Lua methods that must stop working after unlink.
     */
    private void checkLinked() throws LuaException {
        if (this.unlinked) {
            throw new LuaException("Monitor has been unlinked.");
        }
    }

    /**
     * Uses the same 6x9-per-cell formula as initTerminal. It only resizes the terminal and never
     * touches the pixel buffer directly.
     */
    private void resizeTerminal() {
        if (this.terminal != null) {
            int termW = Math.max(1, (int) Math.floor(pixelWidth / 6.0 / textScale));
            int termH = Math.max(1, (int) Math.floor(pixelHeight / 9.0 / textScale));
            this.terminal.resize(termW, termH);
        }
    }

    private void handleTouchEvent(BetterTilesScreen.TouchEvent event) {
        // Touches still delivered after unlink are ignored.
        if (this.unlinked) return;

        // Terminal-space position (1-based); the queued events report pixel coordinates
        int termW = this.terminal.getWidth();
        int termH = this.terminal.getHeight();

        int termX = Math.max(1, Math.min(termW, (int) Math.floor(event.normU * termW) + 1));
        int termY = Math.max(1, Math.min(termH, (int) Math.floor(event.normV * termH) + 1));

        // Only "click", "drag" and "up" produce events; other types are dropped. The screen_*
        // event carries channel, x, y and button, while the mouse_* event puts the button first
        // and omits the channel. Both use pixel coordinates.
        if ("click".equals(event.type)) {
            this.computers.queueEvent("screen_click", new Object[]{ channel, event.pixelX, event.pixelY, event.button });

            if (this.forwardGenericMouse) {
                this.computers.queueEvent("mouse_click", new Object[]{ event.button, event.pixelX, event.pixelY });
            }
        } else if ("drag".equals(event.type)) {
            this.computers.queueEvent("screen_drag", new Object[]{ channel, event.pixelX, event.pixelY, event.button });

            if (this.forwardGenericMouse) {
                this.computers.queueEvent("mouse_drag", new Object[]{ event.button, event.pixelX, event.pixelY });
            }
        } else if ("up".equals(event.type)) {
            this.computers.queueEvent("screen_up", new Object[]{ channel, event.pixelX, event.pixelY, event.button });

            if (this.forwardGenericMouse) {
                this.computers.queueEvent("mouse_up", new Object[]{ event.button, event.pixelX, event.pixelY });
            }
        }
    }

    /**
     * Redraws the whole terminal into the pixel buffer and then pushes it to the screens even when
     * frozen. A CC-Graphics framebuffer is preferred when the terminal exposes one in a non-zero
     * mode; otherwise text cells are drawn with Java2D.
     */
    private synchronized void syncTerminalToPixels() {
        if (this.pixelBuffer == null) return;

        // Try CC-Graphics integration via reflection to render graphics mode into pixelBuffer
        try {
            if (this.terminal != null) {
                // If the class cannot be loaded or any reflective call fails, the Throwable is
                // ignored and the text drawing below runs instead.
                Class<?> igtClass = Class.forName("com.sashafiesta.ccgraphics.duck.IGraphicsTerminal");

                if (igtClass.isInstance(this.terminal)) {
                    Method getMode = igtClass.getMethod("ccgraphics$getGraphicsMode");
                    int mode = (Integer) getMode.invoke(this.terminal);

                    // Mode 0 means text mode; any positive mode is passed through, and
                    // renderCcGraphicsToPixels gives mode 2 the extended palette.
                    if (mode > 0) {
                        Method getGraphics = igtClass.getMethod("ccgraphics$getGraphics");
                        Method getWidth = igtClass.getMethod("ccgraphics$getGraphicsWidth");
                        Method getHeight = igtClass.getMethod("ccgraphics$getGraphicsHeight");

                        byte[] graphics = (byte[]) getGraphics.invoke(this.terminal);
                        int gw = (Integer) getWidth.invoke(this.terminal);
                        int gh = (Integer) getHeight.invoke(this.terminal);

                        // An empty or zero-sized framebuffer also falls back to text drawing.
                        if (graphics != null && gw > 0 && gh > 0) {
                            this.renderCcGraphicsToPixels(graphics, gw, gh, mode, igtClass);
                            this.syncToScreens();
                            return;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {}

        int pw = this.pixelWidth;
        int ph = this.pixelHeight;

        int tw = this.terminal.getWidth();
        int th = this.terminal.getHeight();

        // Cells are fractional in size; for example 128 pixels over 21 columns gives 6.095 pixels
        // per cell.
        double cellW = (double) pw / tw;
        double cellH = (double) ph / th;

        // The image matches the buffer size, so the copy below fills the whole buffer.
        BufferedImage img = new BufferedImage(pw, ph, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();

        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

        // Colors
        Palette pal = this.terminal.getPalette();

        // Select a monospaced font sized to the cell height
        int fontSize = Math.max(7, (int) Math.round(cellH * 0.78));
        Font font = new Font(Font.MONOSPACED, Font.BOLD, fontSize);
        g.setFont(font);
        FontMetrics fm = g.getFontMetrics();

        // Draw background per cell and foreground text, mirroring terminal colors
        for (int y = 0; y < th; y++) {
            TextBuffer textLine = this.terminal.getLine(y);
            TextBuffer textColLine = this.terminal.getTextColourLine(y);
            TextBuffer bgColLine = this.terminal.getBackgroundColourLine(y);

            int drawY = (int) Math.round(y * cellH);
            // Cells start at a rounded edge and end at a ceiling edge, so neighbours touch or
            // overlap by one pixel and no gap is left. The last cell ends exactly at the buffer
            // edge, and the opaque fills cover every pixel.
            int drawH = (int) Math.ceil((y + 1) * cellH) - drawY;

            for (int x = 0; x < tw; x++) {
                int drawX = (int) Math.round(x * cellW);
                int drawW = (int) Math.ceil((x + 1) * cellW) - drawX;

                // Background
                char bgChar = (bgColLine != null && x < bgColLine.length()) ? bgColLine.charAt(x) : 'f';

                int bgIdx = 15 - Terminal.getColour(bgChar, Colour.BLACK);
                var bgRgb = pal.getColour(bgIdx);
                g.setColor(new Color((float) bgRgb[0], (float) bgRgb[1], (float) bgRgb[2]));
                g.fillRect(drawX, drawY, drawW, drawH);

                // Foreground glyph (uses text colour buffer)
                char ch = (textLine != null && x < textLine.length()) ? textLine.charAt(x) : ' ';
                // Spaces draw only their background.
                if (ch != ' ') {
                    char fgChar = (textColLine != null && x < textColLine.length()) ? textColLine.charAt(x) : '0';
                    int fgIdx = 15 - Terminal.getColour(fgChar, Colour.WHITE);
                    var fgRgb = pal.getColour(fgIdx);
                    g.setColor(new Color((float) fgRgb[0], (float) fgRgb[1], (float) fgRgb[2]));

                    // Center glyph within the cell
                    int charW = fm.charWidth(ch);
                    // Centers the glyph horizontally without moving it left of the cell.
                    // Vertically it centers the font's line height and adds the ascent to reach
                    // the baseline.
                    int posX = drawX + Math.max(0, (drawW - charW) / 2);
                    int posY = drawY + (drawH - fm.getHeight()) / 2 + fm.getAscent();
                    g.drawString(String.valueOf(ch), posX, posY);
                }
            }
        }

        // Releases the graphics context before the pixels are read back.
        g.dispose();

        // Copy ARGB into pixelBuffer as RGBA
        int[] rgbArray = img.getRGB(0, 0, pw, ph, null, 0, pw);
        int idx = 0;
        for (int argb : rgbArray) {
            this.pixelBuffer[idx++] = (byte) ((argb >> 16) & 0xFF); // R
            this.pixelBuffer[idx++] = (byte) ((argb >> 8) & 0xFF);  // G
            this.pixelBuffer[idx++] = (byte) (argb & 0xFF);         // B
            this.pixelBuffer[idx++] = (byte) ((argb >> 24) & 0xFF); // A
        }

        this.syncToScreens();
    }

    /**
     * Render CC-Graphics framebuffer to the current pixelBuffer (scaling nearest-neighbor).
     */
    private void renderCcGraphicsToPixels(byte[] graphics, int gw, int gh, int mode, Class<?> igtClass) {
        // Fills every pixel of the buffer by scaling the framebuffer to the buffer size.
        int pw = this.pixelWidth;
        int ph = this.pixelHeight;

        byte[] buf = this.pixelBuffer;
        // Returns without drawing when the buffer is smaller than the current size implies.
        if (buf == null || buf.length < pw * ph * 4) return;

        Palette pal = this.terminal.getPalette();

        // Optional extended palette support from CC-Graphics
        java.lang.reflect.Method getExt = null;

        // The extended-palette lookup is used only in mode 2; indices 16 and above get colour 0 in
        // other modes.
        if (mode == 2 && igtClass != null) {
            try { getExt = igtClass.getMethod("ccgraphics$getExtPaletteARGB", int.class); } catch (Throwable ignored) {}
        }

        for (int py = 0; py < ph; py++) {
            // Nearest-neighbour row pick; with ph = 128 and gh = 64, pixel rows 0 and 1 both read
            // framebuffer row 0 and row 127 reads row 63.
            int gy = (py * gh) / ph; // nearest scaling
            int gRowOffset = gy * gw;
            int pRowOffset = py * pw * 4;

            for (int px = 0; px < pw; px++) {
                int gx = (px * gw) / pw;
                // Masking gives an unsigned palette index from 0 to 255.
                int colIdx = graphics[gRowOffset + gx] & 0xFF;
                int argb = 0;

                if (colIdx < 16) {
                    // The first 16 indices use the terminal palette with the same reversed slot
                    // mapping as the rest of the class.
                    argb = pal.getRenderColours(15 - colIdx);
                } else if (getExt != null) {
                    // A failed reflective call gives colour 0, which the alpha rule below turns
                    // into opaque black.
                    try { argb = (int) getExt.invoke(this.terminal, colIdx); } catch (Throwable ignored) { argb = 0; }
                }

                int pIdx = pRowOffset + px * 4;

                buf[pIdx] = (byte) ((argb >> 16) & 0xFF);   // R
                buf[pIdx + 1] = (byte) ((argb >> 8) & 0xFF); // G
                buf[pIdx + 2] = (byte) (argb & 0xFF);        // B
                // A zero alpha byte is read as fully opaque, so a packed 0x00FF0000 is drawn as
                // opaque red.
                buf[pIdx + 3] = (byte) ((argb >> 24) != 0 ? ((argb >> 24) & 0xFF) : 0xFF); // A
            }
        }
    }
}
