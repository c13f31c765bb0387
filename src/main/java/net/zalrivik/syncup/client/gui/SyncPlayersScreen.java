/*
 * Draws a client-side panel that lists players with their sync progress and check results, and
 * sends sync and check requests to the server when its buttons are clicked. The players list is
 * the shared state: it is filled by the constructor and then replaced or patched by updateStatuses
 * and updatePlayerProgress. render reads that list, and scrollOffset picks a window of four rows.
 * mouseClicked recomputes the same panel geometry that render draws, so any layout change must be
 * made identically in both methods or clicks will land on the wrong targets.
 */
package net.zalrivik.syncup.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.neoforge.network.PacketDistributor;
import net.zalrivik.syncup.network.PlayerSyncStatus;
import net.zalrivik.syncup.network.payload.TriggerCheckAllPayload;
import net.zalrivik.syncup.network.payload.TriggerCheckSinglePayload;
import net.zalrivik.syncup.network.payload.TriggerSyncAllPayload;
import net.zalrivik.syncup.network.payload.TriggerSyncSinglePayload;

public class SyncPlayersScreen extends Screen {

    /**
     * Rows are matched by UUID in updatePlayerProgress and shown in list order; the first
     * VISIBLE_ENTRIES rows from scrollOffset are drawn and clickable.
     */
    private final List<PlayerSyncStatus> players = new ArrayList<>();
    private int scrollOffset = 0;
    /**
     * Four entries of 44 pixels fill exactly the 176-pixel list height used in render.
     */
    private static final int ENTRY_HEIGHT = 44;
    private static final int VISIBLE_ENTRIES = 4; 

    /**
     * Values 1 and 2 are set from outside through setAllCheckStatus, and 3 is set locally when
     * "check all" is clicked; renderCheckIndicator gives 1, 2 and 3 their own colour and treats
     * any other value as not yet checked.
     */
    private int allCheckStatus = 0;
    private String statusMessage = "";
    private int statusColor = 0xFFFFFFFF;

    public SyncPlayersScreen(List<PlayerSyncStatus> initialStatuses) {
        super(Component.literal("SyncPlayers"));
        this.players.addAll(initialStatuses);
    }

    /**
     * The list is replaced outright, which can shrink it below the current scroll position; render
     * clamps scrollOffset on its next frame.
     */
    public void updateStatuses(List<PlayerSyncStatus> updated) {
        players.clear();
        players.addAll(updated);
        statusMessage = "Player list refreshed (" + updated.size() + " online)";
        statusColor = 0xFFCCCCCC;
    }

    /**
     * Only the first entry with a matching UUID is replaced, and the name is kept. An unknown UUID
     * leaves the list unchanged.
     */
    public void updatePlayerProgress(UUID playerUuid, float progress, int checkStatus) {
        for (int i = 0; i < players.size(); i++) {
            PlayerSyncStatus s = players.get(i);
            if (s.uuid().equals(playerUuid)) {
                players.set(i, new PlayerSyncStatus(s.uuid(), s.name(), progress, checkStatus));
                break;
            }
        }
    }

    /**
     * The indicator always takes the new value, but the status line changes only for 1 and 2, so
     * any other value leaves the previous message showing.
     */
    public void setAllCheckStatus(int status) {
        this.allCheckStatus = status;
        if (status == 1) {
            statusMessage = "All players verified: 100% in sync!";
            statusColor = 0xFF8CE600; 
        } else if (status == 2) {
            statusMessage = "Check completed: Some players are missing files!";
            statusColor = 0xFFFF5252;
        }
    }

    private void playClickSound() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    /**
     * Returning false keeps the game from pausing while this screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fillGradient(0, 0, this.width, this.height, 0x66000000, 0x99000000);

        // These panel, button and list coordinates are repeated in mouseClicked and must match
        // there.
        int panelW = 240;
        int panelH = 265;
        int panelX = (this.width - panelW) / 2;
        int panelY = (this.height - panelH) / 2;

        g.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xFF2A2A2A);
        drawBorder(g, panelX, panelY, panelW, panelH, 0xFF4A4A4A);

        g.drawString(this.font, "SyncPlayers", panelX + 8, panelY + 10, 0xFFFFFFFF, false);

        int syncAllX = panelX + 90;
        int syncAllY = panelY + 6;
        int syncAllW = 65;
        int btnH = 18;
        drawFlatButton(g, syncAllX, syncAllY, syncAllW, btnH, "syncup", mouseX, mouseY);

        int refreshX = panelX + 160;
        int refreshW = 70;
        drawFlatButton(g, refreshX, syncAllY, refreshW, btnH, "refresh", mouseX, mouseY);

        int listX = panelX + 10;
        int listY = panelY + 32;
        int listW = panelW - 20;
        int listH = 176;
        g.fill(listX, listY, listX + listW, listY + listH, 0xFF1E1E1E);
        drawBorder(g, listX, listY, listW, listH, 0xFF353535); 

        if (players.isEmpty()) {
            g.drawCenteredString(this.font, "No players found", listX + listW / 2, listY + listH / 2 - 4, 0xFF777777);
        }

        // Clamping here, before any row is read, keeps index in range after the list shrinks.
        // Example: 6 players gives maxScroll 2, so a stale offset of 5 becomes 2.
        int maxScroll = Math.max(0, players.size() - VISIBLE_ENTRIES);
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));

        for (int i = 0; i < VISIBLE_ENTRIES; i++) {
            int index = scrollOffset + i;
            if (index >= players.size()) break;

            PlayerSyncStatus status = players.get(index);
            int entryY = listY + i * ENTRY_HEIGHT;

            boolean hoverRow = isInside(mouseX, mouseY, listX, entryY, listW, ENTRY_HEIGHT);
            int rowBg = hoverRow ? 0xFF404040 : 0xFF353535;
            // The right edge stops 14 pixels short so the row fill leaves room for the scrollbar
            // drawn at listW - 10.
            g.fill(listX + 2, entryY + 2, listX + listW - 14, entryY + ENTRY_HEIGHT - 2, rowBg);

            String nick = status.name();
            // Names wider than 90 pixels are cut to 80 pixels plus an ellipsis, so they stay clear
            // of the sync button.
            if (this.font.width(nick) > 90) {
                nick = this.font.plainSubstrByWidth(nick, 80) + "...";
            }
            g.drawString(this.font, nick, listX + 8, entryY + 16, 0xFFFFFFFF, false);

            // --- SYNC Panel ---
            int syncBtnX = listX + listW - 110;
            int syncBtnY = entryY + 5;
            int syncBtnW = 42;
            int syncBtnH = 13;
            drawSmallButton(g, syncBtnX, syncBtnY, syncBtnW, syncBtnH, "syncup", mouseX, mouseY);

            int indW = 20;
            int indH = 16;
            int syncIndX = syncBtnX + (syncBtnW - indW) / 2;
            int syncIndY = syncBtnY + syncBtnH + 2;
            renderSyncIndicator(g, syncIndX, syncIndY, indW, indH, status.progress());

            // --- CHECK Panel ---
            int checkBtnX = listX + listW - 60;
            int checkBtnY = entryY + 5;
            int checkBtnW = 42;
            int checkBtnH = 13;
            drawSmallButton(g, checkBtnX, checkBtnY, checkBtnW, checkBtnH, "check", mouseX, mouseY);

            int checkIndX = checkBtnX + (checkBtnW - indW) / 2;
            int checkIndY = checkBtnY + checkBtnH + 2;
            renderCheckIndicator(g, checkIndX, checkIndY, indW, indH, status.checkStatus());
        }

        if (maxScroll > 0) {
            int scrollBarX = listX + listW - 10;
            g.fill(scrollBarX, listY, scrollBarX + 8, listY + listH, 0xFF2A2A2A);
            // The thumb scales with the visible share of the list. Example: 8 players gives thumbH
            // = max(16, 176*4/8) = 88, and at scrollOffset 2 of maxScroll 4 thumbY is listY +
            // 2*88/4 = listY + 44.
            int thumbH = Math.max(16, listH * VISIBLE_ENTRIES / players.size());
            int thumbY = listY + scrollOffset * (listH - thumbH) / maxScroll;
            g.fill(scrollBarX + 1, thumbY, scrollBarX + 7, thumbY + thumbH, 0xFF666666);
        }

        if (!statusMessage.isEmpty()) {
            g.drawString(this.font, statusMessage, panelX + 10, panelY + panelH - 42, statusColor, false);
        }

        int bottomY = panelY + panelH - 28;
        int closeX = panelX + 8;
        drawFlatButton(g, closeX, bottomY, 65, 20, "close", mouseX, mouseY);

        int checkAllX = panelX + 85;
        int checkAllW = 85;
        drawFlatButton(g, checkAllX, bottomY, checkAllW, 20, "check", mouseX, mouseY);

        int allIndX = checkAllX + checkAllW + 12;
        int allIndY = bottomY + 1;
        renderCheckIndicator(g, allIndX, allIndY, 18, 18, allCheckStatus);
    }

    /**
     * Progress of 1.0 or more fills the box completely. Lower positive values fill it from the
     * bottom up, and zero or negative values leave it empty. Example: h 16 and progress 0.5 give
     * fillH = (int)(0.5*14) = 7, filling from y+8 to y+15.
     */
    private void renderSyncIndicator(GuiGraphics g, int x, int y, int w, int h, float progress) {
        g.fill(x, y, x + w, y + h, 0xFF222222);
        drawBorder(g, x, y, w, h, 0xFF444444);

        if (progress >= 1.0f) {
            g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF8CE600);
        } else if (progress > 0.0f) {
            int fillH = (int) (progress * (h - 2));
            g.fill(x + 1, y + h - 1 - fillH, x + w - 1, y + h - 1, 0xFFE6A100);
        }
    }

    private void renderCheckIndicator(GuiGraphics g, int x, int y, int w, int h, int status) {
        g.fill(x, y, x + w, y + h, 0xFF222222);
        drawBorder(g, x, y, w, h, 0xFF444444);

        int color = switch (status) {
            case 1 -> 0xFF8CE600;
            case 2 -> 0xFF8B0000;
            case 3 -> 0xFFE6A100;
            default -> 0xFF3A3A3A;
        };

        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, color);
    }

    /**
     * Targets are tested in a fixed order (top buttons, then rows, then bottom buttons), and the
     * first hit consumes the click. Any click counts, whatever the mouse button.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int panelW = 240;
        int panelH = 265;
        int panelX = (this.width - panelW) / 2;
        int panelY = (this.height - panelH) / 2;

        int syncAllX = panelX + 90;
        int syncAllY = panelY + 6;
        if (isInside(mouseX, mouseY, syncAllX, syncAllY, 65, 18)) {
            playClickSound();
            PacketDistributor.sendToServer(new TriggerSyncAllPayload());
            statusMessage = "Syncup started for all players...";
            statusColor = 0xFF77B5FE;
            return true;
        }

        int refreshX = panelX + 160;
        if (isInside(mouseX, mouseY, refreshX, syncAllY, 70, 18)) {
            playClickSound();
            // The refresh sends a chat command instead of a payload. It is skipped when no local
            // player exists, yet the click is still consumed.
            if (Minecraft.getInstance().player != null) {
                Minecraft.getInstance().player.connection.sendCommand("syncplayers");
            }
            return true;
        }

        int listX = panelX + 10;
        int listY = panelY + 32;
        int listW = panelW - 20;

        // Only the rows currently on screen are tested, using the same scrollOffset that render
        // used, so a click maps to the row the user sees.
        for (int i = 0; i < VISIBLE_ENTRIES; i++) {
            int index = scrollOffset + i;
            if (index >= players.size()) break;
            PlayerSyncStatus status = players.get(index);
            int entryY = listY + i * ENTRY_HEIGHT;

            int syncBtnX = listX + listW - 110;
            int syncBtnY = entryY + 5;
            // Within a row the sync button spans listW-110 to listW-68 and the check button starts
            // at listW-60, so the two never overlap even with inclusive edges.
            if (isInside(mouseX, mouseY, syncBtnX, syncBtnY, 42, 13)) {
                playClickSound();
                PacketDistributor.sendToServer(new TriggerSyncSinglePayload(status.uuid()));
                statusMessage = "Syncing with " + status.name() + "...";
                statusColor = 0xFF77B5FE;
                return true;
            }

            int checkBtnX = listX + listW - 60;
            int checkBtnY = entryY + 5;
            if (isInside(mouseX, mouseY, checkBtnX, checkBtnY, 42, 13)) {
                playClickSound();
                PacketDistributor.sendToServer(new TriggerCheckSinglePayload(status.uuid()));
                statusMessage = "Checking " + status.name() + "...";
                statusColor = 0xFF77B5FE;
                return true;
            }
        }

        int bottomY = panelY + panelH - 28;
        int closeX = panelX + 8;
        if (isInside(mouseX, mouseY, closeX, bottomY, 65, 20)) {
            playClickSound();
            onClose();
            return true;
        }

        int checkAllX = panelX + 85;
        if (isInside(mouseX, mouseY, checkAllX, bottomY, 85, 20)) {
            playClickSound();
            // The indicator switches to the in-progress state before the request is sent, and it
            // stays that way until setAllCheckStatus reports a result.
            allCheckStatus = 3;
            statusMessage = "Checking all players' tracks...";
            statusColor = 0xFFE6A100;
            PacketDistributor.sendToServer(new TriggerCheckAllPayload());
            return true;
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Only vertical scroll is handled, one row per notch. Scrolling up stops at 0 and scrolling
     * down stops at size minus VISIBLE_ENTRIES. Zero vertical movement is passed to the parent.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (scrollY > 0) {
            scrollOffset = Math.max(0, scrollOffset - 1);
            return true;
        } else if (scrollY < 0) {
            int max = Math.max(0, players.size() - VISIBLE_ENTRIES);
            scrollOffset = Math.min(max, scrollOffset + 1);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Text is drawn at y + (h - 8) / 2, so an 18-pixel button puts it 5 pixels down.
     */
    private void drawFlatButton(GuiGraphics g, int x, int y, int w, int h, String text, int mouseX, int mouseY) {
        boolean hover = isInside(mouseX, mouseY, x, y, w, h);
        int bg = hover ? 0xFF4A4A4A : 0xFF353535;
        g.fill(x, y, x + w, y + h, bg);
        drawBorder(g, x, y, w, h, hover ? 0xFFAAAAAA : 0xFF555555);
        g.drawCenteredString(this.font, text, x + w / 2, y + (h - 8) / 2, 0xFFFFFFFF);
    }

    /**
     * Uses a 7-pixel offset instead of 8, so a 13-pixel button puts its text 3 pixels down.
     */
    private void drawSmallButton(GuiGraphics g, int x, int y, int w, int h, String text, int mouseX, int mouseY) {
        boolean hover = isInside(mouseX, mouseY, x, y, w, h);
        int bg = hover ? 0xFF555555 : 0xFF404040;
        g.fill(x, y, x + w, y + h, bg);
        drawBorder(g, x, y, w, h, hover ? 0xFFAAAAAA : 0xFF666666);
        g.drawCenteredString(this.font, text, x + w / 2, y + (h - 7) / 2, 0xFFEEEEEE);
    }

    /**
     * The top and bottom strips span the full width, and the side strips skip the corner pixels so
     * nothing is filled twice.
     */
    private void drawBorder(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + 1, color);
        g.fill(x, y + h - 1, x + w, y + h, color);
        g.fill(x, y + 1, x + 1, y + h - 1, color);
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    /**
     * Both edges are inclusive, so a point exactly at x + w or y + h still counts as inside. The
     * hover tests in render and the click tests in mouseClicked share this rule.
     */
    private boolean isInside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx <= x + w && my >= y && my <= y + h;
    }
}
