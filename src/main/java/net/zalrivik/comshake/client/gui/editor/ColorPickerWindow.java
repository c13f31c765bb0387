/*
 * Lets the user pick a color in HSV space and reports each mouse-driven change as an RGB triple
 * through the callback given at construction. Hue, saturation and value are kept as floats in
 * 0..1: the constructor and setColor load them from clamped RGB, rendering reads them to draw a
 * hue-saturation square with a crosshair, a value slider with a thumb, and a preview bar, and the
 * mouse handlers write them back. A left click inside the square or the slider sets a drag flag,
 * and that flag routes later drag events to the matching update method until the left button is
 * released.
 */
package net.zalrivik.comshake.client.gui.editor;

import java.awt.Color;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;

public class ColorPickerWindow extends EditorWindow {
    private float hue = 0.0f;
    private float sat = 1.0f;
    private float val = 1.0f;

    /**
     * A click sets at most one of these flags, because mouseClicked returns after the first hit;
     * both are cleared on left release.
     */
    private boolean isDraggingPalette = false;
    private boolean isDraggingValue = false;

    /**
     * Receives {r, g, b}, each 0..255, after each mouse-driven change; when it is null, changes
     * are kept only in the window's own state.
     */
    private final Consumer<int[]> onColorChanged;

    private static final int PALETTE_W = 75;
    private static final int PALETTE_H = 75;
    private static final int VAL_SLIDER_W = 14;

    public ColorPickerWindow(EditorScreen screen, int x, int y,
                             int initialR, int initialG, int initialB,
                             Consumer<int[]> onColorChanged) {
        super(screen, x, y, 125, 135, "Color");
        this.onColorChanged = onColorChanged;

        // Convert RGB to HSV
        float[] hsv = new float[3];
        // Clamping first keeps out-of-range channels away from RGBtoHSB, e.g. 300 becomes 255 and
        // -5 becomes 0.
        Color.RGBtoHSB(
            Math.max(0, Math.min(255, initialR)),
            Math.max(0, Math.min(255, initialG)),
            Math.max(0, Math.min(255, initialB)),
            hsv);
        this.hue = hsv[0];
        this.sat = hsv[1];
        this.val = hsv[2];
    }

    /** Update HSV state from an external RGB source. */
    public void setColor(int r, int g, int b) {
        // Unlike the mouse path, this does not call notifyColor, so loading a color from outside
        // is not echoed back to the callback.
        float[] hsv = new float[3];
        Color.RGBtoHSB(Math.max(0, Math.min(255, r)), Math.max(0, Math.min(255, g)), Math.max(0, Math.min(255, b)), hsv);
        this.hue = hsv[0];
        this.sat = hsv[1];
        this.val = hsv[2];
    }

    @Override
    protected void renderContent(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Content starts 10 px in and 24 px below the window top; the same offsets are repeated in
        // mouseClicked, updatePalette and updateValue, so they must change together.
        int palX = x + 10;
        int palY = y + 16 + 8;
        
        // Draw main hue-sat palette
        guiGraphics.fill(palX - 1, palY - 1, palX + PALETTE_W + 1, palY + PALETTE_H + 1, 0xFF141414);
        // The square is filled in 3 px cells to reduce fill calls, and min() trims the last cell
        // at the 75 px edge if the size is not a multiple of the step.
        int step = 3;
        for (int px = 0; px < PALETTE_W; px += step) {
            float h = (float) px / PALETTE_W;
            for (int py = 0; py < PALETTE_H; py += step) {
                // Hue runs left to right and saturation from 1 at the top to 0 at the bottom, all
                // at the current value, so the square darkens as the slider drops.
                float s = 1.0f - ((float) py / PALETTE_H);
                int rgb = Color.HSBtoRGB(h, s, val) | 0xFF000000;
                guiGraphics.fill(palX + px, palY + py, Math.min(palX + PALETTE_W, palX + px + step), Math.min(palY + PALETTE_H, palY + py + step), rgb);
            }
        }
        // Draw crosshair marker
        int markerX = palX + Math.round(hue * PALETTE_W);
        int markerY = palY + Math.round((1.0f - sat) * PALETTE_H);
        // Black arms are drawn first and a thinner white cross over them, so the marker shows on
        // both light and dark colors.
        guiGraphics.fill(markerX - 3, markerY - 1, markerX + 4, markerY + 2, 0xFF000000);
        guiGraphics.fill(markerX - 1, markerY - 3, markerX + 2, markerY + 4, 0xFF000000);
        guiGraphics.fill(markerX - 2, markerY, markerX + 3, markerY + 1, 0xFFFFFFFF);
        guiGraphics.fill(markerX, markerY - 2, markerX + 1, markerY + 3, 0xFFFFFFFF);
        
        // Draw vertical brightness/value slider
        int valX = palX + PALETTE_W + 12;
        int valY = palY;
        guiGraphics.fill(valX - 1, valY - 1, valX + VAL_SLIDER_W + 1, valY + PALETTE_H + 1, 0xFF141414);
        for (int py = 0; py < PALETTE_H; py += 2) {
            float v = 1.0f - ((float) py / PALETTE_H);
            int rgb = Color.HSBtoRGB(hue, sat, v) | 0xFF000000;
            guiGraphics.fill(valX, valY + py, valX + VAL_SLIDER_W, Math.min(valY + PALETTE_H, valY + py + 2), rgb);
        }
        // Draw thumb for value slider
        int thumbY = valY + Math.round((1.0f - val) * (PALETTE_H - 4));
        guiGraphics.fill(valX - 2, thumbY, valX + VAL_SLIDER_W + 2, thumbY + 4, 0xFFFFFFFF);
        guiGraphics.fill(valX - 1, thumbY + 1, valX + VAL_SLIDER_W + 1, thumbY + 3, 0xFF1E1E1E);
        
        // Draw color preview bar
        int previewY = palY + PALETTE_H + 8;
        int previewW = width - 20;
        int previewH = 16;
        int curRgb = Color.HSBtoRGB(hue, sat, val) | 0xFF000000;
        guiGraphics.fill(palX - 1, previewY - 1, palX + previewW + 1, previewY + previewH + 1, 0xFF141414);
        guiGraphics.fill(palX, previewY, palX + previewW, previewY + previewH, curRgb);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            int palX = x + 10;
            int palY = y + 16 + 8;
            // Bounds are inclusive, so the pixel just past the right or bottom edge still counts;
            // the update methods clamp it back to 1 or 0.
            if (mouseX >= palX && mouseX <= palX + PALETTE_W && mouseY >= palY && mouseY <= palY + PALETTE_H) {
                isDraggingPalette = true;
                updatePalette(mouseX, mouseY);
                return true;
            }
            
            int valX = palX + PALETTE_W + 12;
            int valY = palY;
            if (mouseX >= valX && mouseX <= valX + VAL_SLIDER_W && mouseY >= valY && mouseY <= valY + PALETTE_H) {
                isDraggingValue = true;
                updateValue(mouseY);
                return true;
            }
        }
        // Other buttons and clicks outside both controls fall through to the base window.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0) {
            isDraggingPalette = false;
            isDraggingValue = false;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drag events are acted on for any button once a flag is set, and the palette is checked
        // before the slider.
        if (isDraggingPalette) {
            updatePalette(mouseX, mouseY);
            return true;
        }
        if (isDraggingValue) {
            updateValue(mouseY);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    private void updatePalette(double mx, double my) {
        int palX = x + 10;
        int palY = y + 16 + 8;
        // Mouse offsets map linearly to 0..1 and are then clamped, so dragging past the square
        // pins the value, e.g. mx = palX + 90 gives 1.2, clamped to 1.
        hue = (float) (mx - palX) / PALETTE_W;
        hue = Math.max(0.0f, Math.min(1.0f, hue));
        sat = 1.0f - (float) (my - palY) / PALETTE_H;
        sat = Math.max(0.0f, Math.min(1.0f, sat));
        notifyColor();
    }

    private void updateValue(double my) {
        int palY = y + 16 + 8;
        // The slider shares the palette's top and height, so palY is used here; my = palY + 75
        // gives val 0.
        val = 1.0f - (float) (my - palY) / PALETTE_H;
        val = Math.max(0.0f, Math.min(1.0f, val));
        notifyColor();
    }

    private void notifyColor() {
        int rgb = Color.HSBtoRGB(hue, sat, val);
        // HSBtoRGB packs the color into one int, and shifting and masking pull out each 8-bit
        // channel.
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        if (onColorChanged != null) {
            onColorChanged.accept(new int[]{r, g, b});
        }
    }
}
