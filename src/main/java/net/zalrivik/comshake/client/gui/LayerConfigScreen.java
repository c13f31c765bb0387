/*
 * Shows a centred window for reordering layer items, listing stages 7 down to 1 with their items
 * in a clipped, scrollable list above Save and Cancel buttons. Every render clears hitboxes and
 * refills it with the arrow and button actions it drew. mouseClicked then runs the last-registered
 * box under the pointer, so clicks always act on the previous frame's layout. scrollAmount is
 * shared by render, dragging and the wheel, and each clamps it against the height from
 * calculateTotalContentHeight. Arrow clicks call move methods on workingConfig, and Save sends
 * workingConfig as JSON to the server before closing.
 */
package net.zalrivik.comshake.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import net.zalrivik.comshake.layers.LayerConfig;
import net.zalrivik.comshake.layers.LayerItem;
import net.zalrivik.comshake.layers.LayerStage;
import net.zalrivik.comshake.network.SaveLayerConfigPayload;

public class LayerConfigScreen extends Screen {

    /**
     * Holds the list being edited; every move and the Save payload go through this object.
     */
    private final LayerConfig workingConfig;

    /**
     * Layout sizes are in GUI pixels. Each stage takes HEADER_HEIGHT + SPACING = 22, plus
     * ITEM_HEIGHT + SPACING = 26 per item, or one 26-pixel "(empty)" row.
     */
    private static final int WINDOW_WIDTH = 250;
    private static final int WINDOW_HEIGHT = 290;
    private static final int HEADER_HEIGHT = 18;
    private static final int ITEM_HEIGHT = 22;
    private static final int SPACING = 4;

    private int windowX;
    private int windowY;
    /**
     * Pixels the list is scrolled down; render, dragging and the wheel each keep it within 0 to
     * maxScroll.
     */
    private float scrollAmount = 0f;
    private boolean isDraggingScrollbar = false;

    /**
     * Rebuilt on every render, so mouseClicked acts on exactly what the last frame drew.
     */
    private final List<ActionHitbox> hitboxes = new ArrayList<>();

    public LayerConfigScreen(LayerConfig initialConfig) {
        super(Component.literal("AUC Layer Configuration"));
        this.workingConfig = new LayerConfig(initialConfig);
    }

    @Override
    protected void init() {
        // init runs again when the window is resized, so the centring follows the new screen size.
        windowX = (width - WINDOW_WIDTH) / 2;
        windowY = (height - WINDOW_HEIGHT) / 2;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // A translucent black fill dims the world behind the window.
        guiGraphics.fill(0, 0, width, height, 0x88000000);

        // Draw main frame
        guiGraphics.fill(windowX - 2, windowY - 2, windowX + WINDOW_WIDTH + 2, windowY + WINDOW_HEIGHT + 2, 0xFF1E1E1E);
        guiGraphics.fill(windowX, windowY, windowX + WINDOW_WIDTH, windowY + WINDOW_HEIGHT, 0xFF424242);

        String titleStr = "Layer Processing Order";
        int titleW = this.font.width(titleStr);
        guiGraphics.drawString(this.font, titleStr, windowX + (WINDOW_WIDTH - titleW) / 2, windowY + 8, 0xFFFFFFFF, true);

        hitboxes.clear();

        // Render scrolling stage list
        int contentX = windowX + 12;
        int contentY = windowY + 24;
        // The content area is 214 by 228 pixels. That is the window width minus a 12-pixel left
        // margin and a 24-pixel scrollbar column, and the height minus the 24-pixel title band and
        // the 38-pixel button band.
        int contentWidth = WINDOW_WIDTH - 36;
        int contentHeight = WINDOW_HEIGHT - 24 - 38; // Above the lower buttons

        int totalContentHeight = calculateTotalContentHeight();
        float maxScroll = Math.max(0, totalContentHeight - contentHeight);
        // Clamping each frame keeps the offset in range when a move changes the total height.
        scrollAmount = Math.max(0, Math.min(scrollAmount, maxScroll));

        // Scissor GL to render the list safely
        guiGraphics.enableScissor(contentX, contentY, contentX + contentWidth, contentY + contentHeight);

        // Rows are drawn shifted up by the offset, and the scissor hides whatever falls outside
        // the content area.
        int currentY = contentY - (int) scrollAmount;

        // Iterate through stages 7 down to 1
        for (int stageId = 7; stageId >= 1; stageId--) {
            LayerStage stage = LayerStage.fromId(stageId);
            List<LayerItem> itemsInStage = workingConfig.getItemsInStage(stageId);

            // Stage Header Bar
            guiGraphics.fill(contentX, currentY, contentX + contentWidth, currentY + HEADER_HEIGHT, 0xFF5A5A5A);
            guiGraphics.drawString(this.font, stage.title, contentX + 6, currentY + 5, 0xFFE0E0E0, false);
            currentY += HEADER_HEIGHT + SPACING;

            if (itemsInStage.isEmpty()) {
                guiGraphics.fill(contentX + 6, currentY, contentX + contentWidth - 6, currentY + ITEM_HEIGHT, 0x33000000);
                guiGraphics.drawString(this.font, "(empty)", contentX + 12, currentY + 6, 0xFF888888, false);
                currentY += ITEM_HEIGHT + SPACING;
            } else {
                for (LayerItem item : itemsInStage) {
                    renderItemSlot(guiGraphics, item, contentX + 6, currentY, contentWidth - 12, mouseX, mouseY);
                    currentY += ITEM_HEIGHT + SPACING;
                }
            }
        }

        guiGraphics.disableScissor();

        // Scrollbar
        int scrollbarX = windowX + WINDOW_WIDTH - 18;
        int scrollbarY = contentY;
        int scrollbarWidth = 6;
        int scrollbarHeight = contentHeight;
        guiGraphics.fill(scrollbarX, scrollbarY, scrollbarX + scrollbarWidth, scrollbarY + scrollbarHeight, 0xFF2A2A2A);
        if (totalContentHeight > contentHeight) {
            // The thumb gets the visible share of the track, at least 16 pixels, and sits at the
            // same fraction of its travel as scrollAmount of maxScroll. With 336 pixels of content
            // the thumb is 154 tall with 74 pixels of travel.
            float thumbRatio = (float) contentHeight / totalContentHeight;
            int thumbHeight = Math.max(16, (int) (scrollbarHeight * thumbRatio));
            int thumbY = scrollbarY + (int) ((scrollbarHeight - thumbHeight) * (scrollAmount / maxScroll));
            int thumbColor = isDraggingScrollbar ? 0xFFEEEEEE : 0xFFAAAAAA;
            guiGraphics.fill(scrollbarX, thumbY, scrollbarX + scrollbarWidth, thumbY + thumbHeight, thumbColor);
        }

        // Render bottom buttons: [Save] & [Cancel]
        int buttonY = windowY + WINDOW_HEIGHT - 30;
        int buttonWidth = 70;
        int buttonHeight = 20;

        // The buttons sit 8 pixels either side of the window centre, 30 pixels above the bottom
        // edge.
        int saveX = windowX + (WINDOW_WIDTH / 2) - buttonWidth - 8;
        int cancelX = windowX + (WINDOW_WIDTH / 2) + 8;

        // Save sends the config as JSON in a SaveLayerConfigPayload and then closes; Cancel only
        // closes.
        renderButton(guiGraphics, "Save", saveX, buttonY, buttonWidth, buttonHeight, mouseX, mouseY, () -> {
            PacketDistributor.sendToServer(new SaveLayerConfigPayload(workingConfig.toJson()));
            onClose();
        });
        renderButton(guiGraphics, "Cancel", cancelX, buttonY, buttonWidth, buttonHeight, mouseX, mouseY, this::onClose);
    }

    private void renderItemSlot(GuiGraphics guiGraphics, LayerItem item, int x, int y, int width, int mouseX, int mouseY) {
        // The hover test includes all four edges, like ActionHitbox.contains.
        boolean hovered = mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + ITEM_HEIGHT;
        int bgColor = hovered ? 0xFF707070 : 0xFF606060;
        guiGraphics.fill(x, y, x + width, y + ITEM_HEIGHT, bgColor);

        // The item id is shown when the display name is null or empty.
        String name = (item.getDisplayName() != null && !item.getDisplayName().isEmpty()) ? item.getDisplayName() : item.getId();
        guiGraphics.drawString(this.font, name, x + 10, y + 6, 0xFFFFFFFF, true);

        // Render reorder arrows [▲] [▼]
        int btnWidth = 16;
        int btnHeight = 9;
        // Two 16 by 9 arrows share a column 4 pixels in from the right edge, at y + 1 and y + 11,
        // so both fit inside the 22-pixel row.
        int arrowX = x + width - btnWidth - 4;

        int upY = y + 1;
        int downY = y + 11;

        // Move Up Button
        if (workingConfig.canMoveUp(item)) {
            boolean upHover = mouseX >= arrowX && mouseX <= arrowX + btnWidth && mouseY >= upY && mouseY <= upY + btnHeight;
            guiGraphics.fill(arrowX, upY, arrowX + btnWidth, upY + btnHeight, upHover ? 0xFF888888 : 0xFF4A4A4A);
            String upArrow = "▲";
            int tw = this.font.width(upArrow);
            guiGraphics.drawString(this.font, upArrow, arrowX + (btnWidth - tw) / 2, upY + 1, upHover ? 0xFFFFFFFF : 0xFFCCCCCC, false);

            addListHitbox(arrowX, upY, btnWidth, btnHeight, () -> workingConfig.moveUp(item));
        }

        // Move Down Button
        if (workingConfig.canMoveDown(item)) {
            boolean downHover = mouseX >= arrowX && mouseX <= arrowX + btnWidth && mouseY >= downY && mouseY <= downY + btnHeight;
            guiGraphics.fill(arrowX, downY, arrowX + btnWidth, downY + btnHeight, downHover ? 0xFF888888 : 0xFF4A4A4A);
            String downArrow = "▼";
            int tw = this.font.width(downArrow);
            guiGraphics.drawString(this.font, downArrow, arrowX + (btnWidth - tw) / 2, downY + 1, downHover ? 0xFFFFFFFF : 0xFFCCCCCC, false);

            addListHitbox(arrowX, downY, btnWidth, btnHeight, () -> workingConfig.moveDown(item));
        }
    }

    // Registers a list hitbox clipped to the visible list area, matching the scissor in render.
    private void addListHitbox(int x, int y, int width, int height, Runnable action) {
        // The clip is rows windowY + 24 to windowY + 251, so arrows scrolled out of view can't be
        // clicked outside the list. An arrow at windowY + 20 keeps only rows windowY + 24 to
        // windowY + 29, and one fully above the list gets bottom < top and no hitbox.
        int top = Math.max(y, windowY + 24);
        int bottom = Math.min(y + height, windowY + WINDOW_HEIGHT - 38 - 1);
        if (bottom >= top) {
            hitboxes.add(new ActionHitbox(x, top, width, bottom - top, action));
        }
    }

    private void renderButton(GuiGraphics guiGraphics, String label, int x, int y, int width, int height, int mouseX, int mouseY, Runnable action) {
        boolean hovered = mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
        int bgColor = hovered ? 0xFF5A7E5A : 0xFF3E3E3E;
        // Cancel turns red on hover, and other buttons turn green.
        if (label.equals("Cancel") && hovered) {
            bgColor = 0xFF7E4A4A;
        }
        guiGraphics.fill(x, y, x + width, y + height, bgColor);
        int tw = this.font.width(label);
        guiGraphics.drawString(this.font, label, x + (width - tw) / 2, y + (height - 8) / 2, hovered ? 0xFFFFFFFF : 0xFFDDDDDD, false);

        // Buttons are registered after all list hitboxes, so they win overlaps in the reverse scan
        // in mouseClicked.
        hitboxes.add(new ActionHitbox(x, y, width, height, action));
    }

    private int calculateTotalContentHeight() {
        // If all seven stages are empty the total is 7 * (22 + 26) = 336, which gives a maxScroll
        // of 108 against the 228-pixel area.
        int h = 0;
        for (int stageId = 7; stageId >= 1; stageId--) {
            h += HEADER_HEIGHT + SPACING;
            List<LayerItem> items = workingConfig.getItemsInStage(stageId);
            if (items.isEmpty()) {
                h += ITEM_HEIGHT + SPACING;
            } else {
                h += items.size() * (ITEM_HEIGHT + SPACING);
            }
        }
        return h;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // The scan runs newest first, so later boxes win overlaps, and the first hit runs its
            // action and consumes the click. Mouse coordinates are truncated to int before the
            // test.
            for (int i = hitboxes.size() - 1; i >= 0; i--) {
                ActionHitbox hb = hitboxes.get(i);
                if (hb.contains((int) mouseX, (int) mouseY)) {
                    hb.action().run();
                    return true;
                }
            }

            // Check scrollbar interaction
            int scrollbarX = windowX + WINDOW_WIDTH - 18;
            int scrollbarY = windowY + 24;
            int scrollbarWidth = 8;
            int scrollbarHeight = WINDOW_HEIGHT - 24 - 38;

            if (mouseX >= scrollbarX && mouseX <= scrollbarX + scrollbarWidth &&
                    mouseY >= scrollbarY && mouseY <= scrollbarY + scrollbarHeight) {
                isDraggingScrollbar = true;
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0) {
            isDraggingScrollbar = false;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (isDraggingScrollbar && button == 0) {
            int scrollbarHeight = WINDOW_HEIGHT - 24 - 38;
            int totalContentHeight = calculateTotalContentHeight();
            float maxScroll = Math.max(0, totalContentHeight - scrollbarHeight);
            // When everything fits, maxScroll is 0 and the drag passes on to Screen.
            if (maxScroll > 0) {
                // The drag scales by content height per track pixel: with 336 pixels of content, a
                // 10-pixel drag scrolls 10 / 228 * 336 ≈ 14.7.
                float scrollDelta = (float) dragY / scrollbarHeight * totalContentHeight;
                scrollAmount = Math.max(0, Math.min(scrollAmount + scrollDelta, maxScroll));
                return true;
            }
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int scrollbarHeight = WINDOW_HEIGHT - 24 - 38;
        int totalContentHeight = calculateTotalContentHeight();
        float maxScroll = Math.max(0, totalContentHeight - scrollbarHeight);
        if (maxScroll > 0) {
            // Each wheel unit moves 16 pixels, and a positive vertical amount (scrolling up)
            // reduces the offset.
            scrollAmount = (float) Math.max(0, Math.min(scrollAmount - verticalAmount * 16, maxScroll));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    private record ActionHitbox(int x, int y, int width, int height, Runnable action) {
        public boolean contains(int px, int py) {
            // Both ends are inclusive, so a box covers width + 1 by height + 1 pixels.
            return px >= x && px <= x + width && py >= y && py <= y + height;
        }
    }
}
