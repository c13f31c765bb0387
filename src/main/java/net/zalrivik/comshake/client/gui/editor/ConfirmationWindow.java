/*
 * Asks the user to confirm leaving the editor with two buttons: exit, which hands off to the
 * screen's exitAndRevert, and cancel, which closes only this window. Both buttons are placed from
 * the same constants in renderContent and mouseClicked, so those two methods must stay in step.
 */
package net.zalrivik.comshake.client.gui.editor;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public class ConfirmationWindow extends EditorWindow {

    public ConfirmationWindow(EditorScreen screen, int x, int y) {
        super(screen, x, y, 160, 70, "exit?");
        this.closable = false;
    }

    @Override
    protected void renderContent(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        Font font = screen.getFont();
        int btnW = 55;
        int btnH = 18;
        // Buttons are 55 by 18 px, 34 px below the window top; at width 160 exit starts at x + 19
        // and cancel at x + 86.
        int btnY = y + 16 + 18;

        // Draw "exit" button
        int exitX = x + width / 2 - btnW - 6;
        boolean hoverExit = mouseX >= exitX && mouseX <= exitX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
        guiGraphics.fill(exitX - 1, btnY - 1, exitX + btnW + 1, btnY + btnH + 1, 0xFF141414);
        // Exit is drawn red whether hovered or not, brighter on hover, while cancel stays grey
        // until hovered.
        guiGraphics.fill(exitX, btnY, exitX + btnW, btnY + btnH, hoverExit ? 0xFFC0392B : 0xFF882020);
        guiGraphics.drawString(font, "exit", exitX + (btnW - font.width("exit")) / 2, btnY + 5, 0xFFFFFFFF, false);

        // Draw "cancel" button
        int cancelX = x + width / 2 + 6;
        boolean hoverCancel = mouseX >= cancelX && mouseX <= cancelX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
        guiGraphics.fill(cancelX - 1, btnY - 1, cancelX + btnW + 1, btnY + btnH + 1, 0xFF141414);
        guiGraphics.fill(cancelX, btnY, cancelX + btnW, btnY + btnH, hoverCancel ? 0xFF4A7BD5 : 0xFF3D3D3D);
        guiGraphics.drawString(font, "cancel", cancelX + (btnW - font.width("cancel")) / 2, btnY + 5, 0xFFFFFFFF, false);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            int btnW = 55;
            int btnH = 18;
            int btnY = y + 16 + 18;

            // Click "exit"
            int exitX = x + width / 2 - btnW - 6;
            if (mouseX >= exitX && mouseX <= exitX + btnW && mouseY >= btnY && mouseY <= btnY + btnH) {
                screen.exitAndRevert();
                return true;
            }

            // Click "cancel"
            int cancelX = x + width / 2 + 6;
            if (mouseX >= cancelX && mouseX <= cancelX + btnW && mouseY >= btnY && mouseY <= btnY + btnH) {
                screen.closeWindow(this);
                return true;
            }
        }
        // Right clicks and clicks outside both buttons fall through to the base window.
        return super.mouseClicked(mouseX, mouseY, button);
    }
}
