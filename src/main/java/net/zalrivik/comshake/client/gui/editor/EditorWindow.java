package net.zalrivik.comshake.client.gui.editor;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Base of the editor's floating windows. It draws the frame and the 16 px title bar, moves the
 * window while the title bar is dragged, and shows a close box on the bar when closable. The
 * subclass draws everything below the bar in renderContent.
 */
public abstract class EditorWindow {
    /**
     * Subclasses place their content below this, for example at y + 16 + 8.
     */
    protected static final int TITLE_BAR_HEIGHT = 16;
    private static final int CLOSE_BOX_SIZE = 12;

    protected final EditorScreen screen;
    public int x;
    public int y;
    public final int width;
    public final int height;
    protected final String title;
    /**
     * Subclasses that must stay open clear this in their constructor, which hides the close box.
     */
    protected boolean closable = true;

    private boolean dragging = false;
    private double dragOffsetX = 0;
    private double dragOffsetY = 0;

    public EditorWindow(EditorScreen screen, int x, int y, int width, int height, String title) {
        this.screen = screen;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.title = title != null ? title : "";
    }

    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        Font font = screen.getFont();

        // Frame: a 1 px dark border around the body
        guiGraphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, 0xFF141414);
        guiGraphics.fill(x, y, x + width, y + height, 0xFF2A2A2A);

        // Title bar
        guiGraphics.fill(x, y, x + width, y + TITLE_BAR_HEIGHT, 0xFF1E1E1E);
        guiGraphics.drawString(font, title, x + 5, y + 4, 0xFFFFFFFF, false);

        if (closable) {
            int boxX = x + width - CLOSE_BOX_SIZE - 2;
            int boxY = y + 2;
            boolean hoverClose = isOverCloseBox(mouseX, mouseY);
            guiGraphics.fill(boxX, boxY, boxX + CLOSE_BOX_SIZE, boxY + CLOSE_BOX_SIZE, hoverClose ? 0xFFC0392B : 0xFF3D3D3D);
            guiGraphics.drawString(font, "x", boxX + (CLOSE_BOX_SIZE - font.width("x")) / 2, boxY + 2, 0xFFFFFFFF, false);
        }

        renderContent(guiGraphics, mouseX, mouseY, partialTick);
    }

    protected abstract void renderContent(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick);

    /**
     * Bounds are inclusive on all four edges, like the widgets' hit tests.
     */
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    private boolean isOverCloseBox(double mouseX, double mouseY) {
        int boxX = x + width - CLOSE_BOX_SIZE - 2;
        int boxY = y + 2;
        return mouseX >= boxX && mouseX <= boxX + CLOSE_BOX_SIZE && mouseY >= boxY && mouseY <= boxY + CLOSE_BOX_SIZE;
    }

    /**
     * Subclasses handle their own content first and call this for anything they leave. Only the
     * left button acts here: the close box closes the window, and the rest of the title bar starts
     * a drag.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            if (closable && isOverCloseBox(mouseX, mouseY)) {
                screen.closeWindow(this);
                onClose();
                return true;
            }
            if (mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY < y + TITLE_BAR_HEIGHT) {
                dragging = true;
                // The grab point is kept, so the window does not jump to the cursor.
                dragOffsetX = mouseX - x;
                dragOffsetY = mouseY - y;
                return true;
            }
        }
        return false;
    }

    /**
     * The screen passes every release to every window, so a drag ends wherever the button is let
     * go.
     */
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0) {
            dragging = false;
        }
        return false;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (dragging) {
            this.x = (int) Math.round(mouseX - dragOffsetX);
            this.y = (int) Math.round(mouseY - dragOffsetY);
            return true;
        }
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    public boolean charTyped(char codePoint, int modifiers) {
        return false;
    }

    /**
     * Clears text focus. Windows with text inputs override this.
     */
    public void unfocus() {
    }

    /**
     * Called after the close box has removed this window from the screen.
     */
    public void onClose() {
    }
}
