/*
 * Shows a generated command as wrapped, scrollable text in a box, with a copy button that puts the
 * text on the clipboard and an exit button that asks the screen to close this window. Box and
 * button geometry is recomputed from the same constants in renderContent, mouseClicked and
 * mouseScrolled, so those methods must be changed together.
 */
package net.zalrivik.comshake.client.gui.editor;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class CommandWindow extends EditorWindow {
    private final String commandText;
    /**
     * Pixel offset of the text into the box; only zero is enforced on scroll, and the upper limit
     * is applied during rendering.
     */
    private float scrollAmount = 0.0f;

    public CommandWindow(EditorScreen screen, int x, int y, String commandText) {
        super(screen, x, y, 260, 140, "Generated Command");
        // A null or empty command is replaced by a placeholder, so copy then puts the placeholder
        // text on the clipboard.
        this.commandText = commandText == null || commandText.isEmpty() ? "No effects configured" : commandText;
    }

    @Override
    protected void renderContent(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        Font font = screen.getFont();
        int boxX = x + 10;
        int boxY = y + 16 + 8;
        int boxW = width - 20;
        // With the 260 by 140 size set in the constructor, the box is 240 px wide and 82 px tall.
        int boxH = height - 16 - 42;

        guiGraphics.fill(boxX - 1, boxY - 1, boxX + boxW + 1, boxY + boxH + 1, 0xFF141414);
        guiGraphics.fill(boxX, boxY, boxX + boxW, boxY + boxH, 0xFF222222);

        // The wrap width leaves 4 px of padding on each side, and each wrapped line takes 10 px.
        List<FormattedCharSequence> wrappedLines = font.split(Component.literal(commandText), boxW - 8);
        int totalHeight = wrappedLines.size() * 10;
        // Scrolling ends when the last line reaches the box bottom less padding, e.g. 12 lines
        // give 120 - 76 = 44 px of scroll; short text gives 0.
        float maxScroll = Math.max(0, totalHeight - (boxH - 6));
        
        // Overshoot from mouseScrolled past the end is pulled back here on the next frame.
        scrollAmount = Math.max(0.0f, Math.min(scrollAmount, maxScroll));

        // The scissor clips scrolled lines to the box interior inset by 2 px.
        guiGraphics.enableScissor(boxX + 2, boxY + 2, boxX + boxW - 2, boxY + boxH - 2);
        int currentY = boxY + 4 - (int) scrollAmount;
        for (FormattedCharSequence line : wrappedLines) {
            guiGraphics.drawString(font, line, boxX + 4, currentY, 0xFFE0E0E0, false);
            currentY += 10;
        }
        guiGraphics.disableScissor();

        // Buttons
        int btnW = 60;
        int btnH = 16;
        int btnY = y + height - 24;

        // Draw "copy"
        int copyX = x + width / 2 - btnW - 6;
        boolean hoverCopy = mouseX >= copyX && mouseX <= copyX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
        guiGraphics.fill(copyX - 1, btnY - 1, copyX + btnW + 1, btnY + btnH + 1, 0xFF141414);
        guiGraphics.fill(copyX, btnY, copyX + btnW, btnY + btnH, hoverCopy ? 0xFF4A7BD5 : 0xFF3D3D3D);
        guiGraphics.drawString(font, "copy", copyX + (btnW - font.width("copy")) / 2, btnY + 4, 0xFFFFFFFF, false);

        // Draw "exit"
        int exitX = x + width / 2 + 6;
        boolean hoverExit = mouseX >= exitX && mouseX <= exitX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
        guiGraphics.fill(exitX - 1, btnY - 1, exitX + btnW + 1, btnY + btnH + 1, 0xFF141414);
        guiGraphics.fill(exitX, btnY, exitX + btnW, btnY + btnH, hoverExit ? 0xFFC0392B : 0xFF3D3D3D);
        guiGraphics.drawString(font, "exit", exitX + (btnW - font.width("exit")) / 2, btnY + 4, 0xFFFFFFFF, false);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            int btnW = 60;
            int btnH = 16;
            int btnY = y + height - 24;

            // Click "copy"
            int copyX = x + width / 2 - btnW - 6;
            if (mouseX >= copyX && mouseX <= copyX + btnW && mouseY >= btnY && mouseY <= btnY + btnH) {
                Minecraft.getInstance().keyboardHandler.setClipboard(commandText);
                return true;
            }

            // Click "exit"
            int exitX = x + width / 2 + 6;
            if (mouseX >= exitX && mouseX <= exitX + btnW && mouseY >= btnY && mouseY <= btnY + btnH) {
                screen.closeWindow(this);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int boxX = x + 10;
        int boxY = y + 16 + 8;
        int boxW = width - 20;
        int boxH = height - 16 - 42;
        if (mouseX >= boxX && mouseX <= boxX + boxW && mouseY >= boxY && mouseY <= boxY + boxH) {
            // Wheel up gives a positive scrollY and moves the text back toward its start, 10 px
            // per notch.
            scrollAmount = (float) Math.max(0.0, scrollAmount - scrollY * 10.0);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }
}
