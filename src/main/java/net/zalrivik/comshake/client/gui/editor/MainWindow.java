/*
 * Builds the fixed effects panel: a search field, a scrollable list of every EditWindow.EffectType
 * whose id contains the search text, and a bar of three buttons that open the command window,
 * unlock, and ask for exit confirmation. Rendering, clicks and scrolling each recompute the same
 * layout from x, y, width, height and the filtered list, so the figures in renderContent,
 * mouseClicked and mouseScrolled must change together. Actions are delegated to the owning
 * EditorScreen, which also reports which effect windows are open. scrollAmount is shared by the
 * wheel, the search callback and rendering, and it is clamped only when the list is drawn.
 */
package net.zalrivik.comshake.client.gui.editor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Main panel listing the effects with a search box and quick action buttons.
 */
public class MainWindow extends EditorWindow {
    private final EditorWidgets.TextInput searchInput;
    private float scrollAmount = 0;
    private static final int ITEM_H = 18;

    public MainWindow(EditorScreen screen, int x, int y) {
        super(screen, x, y, 150, 210, "effects");
        this.closable = false; // Main panel cannot be closed

        // Search input inside the window; typing resets the list scroll
        this.searchInput = new EditorWidgets.TextInput(8, 22, width - 16, 14, "", null, newText -> {
            // Any edit to the search text sends the list back to the top.
            this.scrollAmount = 0;
        });
    }

    /**
     * Matches each effect id case-insensitively as a substring after trimming the filter; an empty
     * or blank filter keeps every effect in enum order.
     */
    private List<EditWindow.EffectType> getFilteredEffects() {
        String filter = searchInput.text.toLowerCase().trim();
        List<EditWindow.EffectType> list = new ArrayList<>();
        for (EditWindow.EffectType type : EditWindow.EffectType.values()) {
            if (filter.isEmpty() || type.id.toLowerCase().contains(filter)) {
                list.add(type);
            }
        }
        return list;
    }

    @Override
    protected void renderContent(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        Font font = screen.getFont();

        // 1. Draw Search box
        searchInput.render(guiGraphics, font, x, y, mouseX, mouseY);

        // 2. Scrollable effects list container
        int listX = x + 8;
        // With the default 150×210 window the list spans y+42 to y+176 (134 pixels tall) and x+8
        // to x+142, and the bottom buttons start at y+186.
        int listY = y + 16 + 26; // Title (16) + Search box padding/height (26)
        int listW = width - 16;
        int listH = height - 16 - 60; // Remaining height minus bottom controls and title

        List<EditWindow.EffectType> filtered = getFilteredEffects();
        int totalContentH = filtered.size() * ITEM_H;
        // Scroll is limited to how far the rows overflow the list; e.g. ten matching effects give
        // 180 pixels of rows, so maxScroll is 180 − 134 = 46. When everything fits it is 0.
        float maxScroll = Math.max(0, totalContentH - listH);
        this.scrollAmount = Math.max(0, Math.min(scrollAmount, maxScroll));

        // Draw list outline
        guiGraphics.fill(listX - 1, listY - 1, listX + listW + 1, listY + listH + 1, 0xFF141414);
        guiGraphics.fill(listX, listY, listX + listW, listY + listH, 0xFF222222);

        // Enable list scissor clip
        guiGraphics.enableScissor(listX, listY, listX + listW, listY + listH);

        // The scissor above clips rows scrolled past the list edges; the first row starts 2 pixels
        // inside the list, moved up by the whole-pixel scroll.
        int curY = listY + 2 - (int) scrollAmount;
        for (EditWindow.EffectType type : filtered) {
            boolean isOpened = screen.isEffectWindowOpen(type);

            // Check hover
            boolean hoverItem = mouseX >= listX && mouseX <= listX + listW && mouseY >= curY && mouseY < curY + ITEM_H;
            // A row whose effect window is already open keeps its highlight color whether or not
            // it is hovered.
            int rowBg = isOpened ? 0xFF2D3748 : hoverItem ? 0xFF2A2A2A : 0xFF1E1E1E;

            // Each row is drawn 2 pixels shorter than ITEM_H, leaving a visible gap that still
            // counts as part of the row for clicks.
            guiGraphics.fill(listX + 2, curY, listX + listW - 2, curY + ITEM_H - 2, rowBg);

            // Draw type name label
            guiGraphics.drawString(font, type.id, listX + 6, curY + 4, 0xFFFFFFFF, false);

            // Draw Right Arrow (→) on the right side of the row
            int btnW = 16;
            int btnH = 14;
            int btnX = listX + listW - btnW - 4;
            int btnY = curY + 1;

            // The arrow button has its own hover color, but a click on it is handled as a click on
            // its row.
            boolean hoverBtn = mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
            guiGraphics.fill(btnX, btnY, btnX + btnW, btnY + btnH, hoverBtn ? 0xFF4A7BD5 : 0xFF3D3D3D);
            guiGraphics.drawString(font, "→", btnX + 4, btnY + 3, 0xFFFFFFFF, false);

            curY += ITEM_H;
        }

        guiGraphics.disableScissor();

        // 3. Bottom Commands Bar: "cmd", "unlock", "exit"
        int btnY = y + height - 24;
        // Button layout: cmd at x+8 (38 wide), unlock at x+53 (44 wide) and exit at x+104 (38
        // wide), 7 pixels apart and 16 tall; mouseClicked repeats these figures.
        int btnW = 38;
        int btnH = 16;
        int cmdX = x + 8;

        // "cmd" button
        boolean hoverCmd = mouseX >= cmdX && mouseX <= cmdX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
        guiGraphics.fill(cmdX - 1, btnY - 1, cmdX + btnW + 1, btnY + btnH + 1, 0xFF141414);
        guiGraphics.fill(cmdX, btnY, cmdX + btnW, btnY + btnH, hoverCmd ? 0xFF4A7BD5 : 0xFF383838);
        guiGraphics.drawString(font, "cmd", cmdX + (btnW - font.width("cmd")) / 2, btnY + 4, 0xFFFFFFFF, false);

        // "unlock" button
        int unlockX = cmdX + btnW + 7;
        int unlockW = 44;
        boolean hoverUnlock = mouseX >= unlockX && mouseX <= unlockX + unlockW && mouseY >= btnY && mouseY <= btnY + btnH;
        guiGraphics.fill(unlockX - 1, btnY - 1, unlockX + unlockW + 1, btnY + btnH + 1, 0xFF141414);
        guiGraphics.fill(unlockX, btnY, unlockX + unlockW, btnY + btnH, hoverUnlock ? 0xFF27AE60 : 0xFF383838);
        guiGraphics.drawString(font, "unlock", unlockX + (unlockW - font.width("unlock")) / 2, btnY + 4, 0xFFFFFFFF, false);

        // "exit" button
        int exitX = unlockX + unlockW + 7;
        boolean hoverExit = mouseX >= exitX && mouseX <= exitX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
        guiGraphics.fill(exitX - 1, btnY - 1, exitX + btnW + 1, btnY + btnH + 1, 0xFF141414);
        guiGraphics.fill(exitX, btnY, exitX + btnW, btnY + btnH, hoverExit ? 0xFFC0392B : 0xFF383838);
        guiGraphics.drawString(font, "exit", exitX + (btnW - font.width("exit")) / 2, btnY + 4, 0xFFFFFFFF, false);
    }

    @Override
    public void unfocus() {
        // The search field is the only focusable control in this window, so clearing its focus is
        // all that unfocusing needs.
        if (searchInput != null) {
            searchInput.focused = false;
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled here, and other buttons go straight to the base class.
        // The search field is tested first, so a click on it focuses it and unfocuses the other
        // windows.
        if (button == 0) {
            // Focus text input if clicked inside its bounds
            if (searchInput.mouseClicked(mouseX, mouseY, x, y)) {
                screen.unfocusAllExcept(this);
                return true;
            }
            searchInput.focused = false; // Loses focus if clicking elsewhere

            // 1. Bottom Buttons Bar Clicks (cmd, unlock, exit)
            int btnY = y + height - 24;
            int btnW = 38;
            int btnH = 16;
            int cmdX = x + 8;

            // "cmd" button clicked
            if (mouseX >= cmdX && mouseX <= cmdX + btnW && mouseY >= btnY && mouseY <= btnY + btnH) {
                screen.unfocusAll();
                screen.openCommandWindow();
                return true;
            }

            // "unlock" button clicked
            int unlockX = cmdX + btnW + 7;
            int unlockW = 44;
            if (mouseX >= unlockX && mouseX <= unlockX + unlockW && mouseY >= btnY && mouseY <= btnY + btnH) {
                screen.unfocusAll();
                screen.setUnlocked(true);
                return true;
            }

            // "exit" button clicked (asks for confirmation)
            int exitX = unlockX + unlockW + 7;
            if (mouseX >= exitX && mouseX <= exitX + btnW && mouseY >= btnY && mouseY <= btnY + btnH) {
                screen.unfocusAll();
                screen.openConfirmationWindow();
                return true;
            }

            // 2. Scrollable Effects List row clicks
            int listX = x + 8;
            int listY = y + 16 + 26;
            int listW = width - 16;
            int listH = height - 16 - 60;

            // The list bounds are checked first, so rows scrolled out of the clipped area cannot
            // be clicked. A click inside the list but below the last row unfocuses all windows and
            // then falls through to the base class.
            if (mouseX >= listX && mouseX <= listX + listW && mouseY >= listY && mouseY <= listY + listH) {
                screen.unfocusAll();

                // Check which row was clicked
                List<EditWindow.EffectType> filtered = getFilteredEffects();
                int curY = listY + 2 - (int) scrollAmount;

                // Walks the rows from the same start as rendering, so row k covers 18 pixels from
                // listY + 2 − scroll + 18·k; e.g. with scroll 0, a click at listY + 40 hits row 2.
                for (EditWindow.EffectType type : filtered) {
                    // Row click
                    if (mouseY >= curY && mouseY < curY + ITEM_H) {
                        // If clicking row, open or focus that effect window
                        screen.openOrFocusEditWindow(type);
                        return true;
                    }
                    curY += ITEM_H;
                }
            }
        }
        // Clicks not handled above, including every non-left button, go to EditorWindow's
        // handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int listX = x + 8;
        int listY = y + 16 + 26;
        int listW = width - 16;
        int listH = height - 16 - 60;

        if (mouseX >= listX && mouseX <= listX + listW && mouseY >= listY && mouseY <= listY + listH) {
            // Each wheel step moves 16 pixels, and a positive scrollY moves toward the top. The
            // result is not clamped here, so it may stay out of range until the next render clamps
            // it.
            this.scrollAmount -= scrollY * 16;
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The search field returns false while unfocused, so keys then reach the base window
        // handler.
        if (searchInput.keyPressed(keyCode, scanCode, modifiers)) return true;
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Characters go to the search field only while it has focus; otherwise the base window
        // receives them.
        if (searchInput.charTyped(codePoint, modifiers)) return true;
        return super.charTyped(codePoint, modifiers);
    }
}
