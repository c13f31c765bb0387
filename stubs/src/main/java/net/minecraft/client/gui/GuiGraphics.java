// Stand-in for Minecraft's GuiGraphics: paints nothing; it keeps what one frame drew (the widgets with their labels,
// the strings with their places, the filled rectangles with their colours, the drawn textures), which the stand-in
// game prints and clicks on.
package net.minecraft.client.gui;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    /** A drawn string: its text and the box it covers. */
    public record Text(String text, int x, int y, int width, int height) {
    }

    /** A drawn widget: its label and its box. */
    public record Widget(String label, int x, int y, int width, int height) {
    }

    /** A filled rectangle. */
    public record Fill(int x1, int y1, int x2, int y2, int color) {
    }

    /** A drawn texture and the box it covers. */
    public record Blit(ResourceLocation texture, int x, int y, int width, int height) {
    }

    public final List<Widget> widgets = new ArrayList<>();
    public final List<Text> texts = new ArrayList<>();
    public final List<Fill> fills = new ArrayList<>();
    public final List<Blit> blits = new ArrayList<>();
    private final PoseStack pose = new PoseStack();
    private Rectangle scissor;

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fills.add(new Fill(x1, y1, x2, y2, color));
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        fill(x1, y1, x2, y2, colorFrom);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        int w = font.width(text);
        if (scissor == null || scissor.contains(x + w / 2, y + font.lineHeight / 2)) texts.add(new Text(text, x, y, w, font.lineHeight - 1));
        return x + font.width(text);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.text(), x, y, color, dropShadow);
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        blits.add(new Blit(texture, x, y, width, height));
    }

    public void setColor(float red, float green, float blue, float alpha) {
    }

    /** Strings whose middle falls outside the scissor are not kept: they are not seen. */
    public void enableScissor(int minX, int minY, int maxX, int maxY) {
        scissor = new Rectangle(minX, minY, maxX - minX, maxY - minY);
    }

    public void disableScissor() {
        scissor = null;
    }

    public PoseStack pose() {
        return pose;
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
    }

    public int guiWidth() { return 480; }
    public int guiHeight() { return 270; }
}
