/*
 * Shows a panel with two switchable track lists, one for the server and one for local files, each
 * with a checkbox selection per row. From it the player can upload local tracks to the server in
 * chunks, delete selected server tracks, trigger a sync for all players, or refresh either list.
 * render and mouseClicked each work out the same fixed panel geometry from width and height, so
 * the click areas match what is drawn only while both copies of the coordinates agree. isServerTab
 * chooses the list and selection set that both methods use, and scrollOffset is shared between
 * tabs. showConfirmModal makes render draw an overlay and makes mouseClicked consume every click
 * apart from the overlay's two buttons.
 */
package net.zalrivik.syncup.client.gui;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.neoforge.network.PacketDistributor;
import net.zalrivik.syncup.network.ChunkSender;
import net.zalrivik.syncup.network.payload.DeleteServerTracksPayload;
import net.zalrivik.syncup.network.payload.RequestServerTracksPayload;
import net.zalrivik.syncup.network.payload.TriggerSyncAllPayload;
import net.zalrivik.syncup.network.payload.UploadTrackChunkPayload;
import net.zalrivik.syncup.storage.SyncUpPaths;
import net.zalrivik.syncup.storage.TrackFileManager;
import net.zalrivik.syncup.storage.TrackInfo;

public class SyncUpScreen extends Screen {

    private final String serverId;
    /**
     * Filled by copying the constructor's list, and replaced as a whole by updateServerTracks.
     */
    private final List<TrackInfo> serverTracks = new ArrayList<>();
    private final List<TrackInfo> localTracks = new ArrayList<>();
    /**
     * Selections hold track names, not row indexes, so a selection does not depend on scroll
     * position. Each set is cleared whenever its list is reloaded.
     */
    private final Set<String> selectedServerTracks = new HashSet<>();
    private final Set<String> selectedLocalTracks = new HashSet<>();

    /**
     * Starts false, so the local tab is showing when the screen opens and the server list is not
     * requested until the server tab is clicked.
     */
    private boolean isServerTab = false;
    private boolean showConfirmModal = false;
    /**
     * An empty message hides the status line, because render checks isEmpty before drawing it.
     */
    private String statusMessage = "";
    private int statusColor = 0xFFFFFFFF;
    /**
     * Index of the first visible row in whichever list is active. It is reset to 0 on every tab
     * switch and clamped in render.
     */
    private int scrollOffset = 0;

    /**
     * ENTRY_HEIGHT times VISIBLE_ENTRIES is 28 × 5 = 140, the same as listH in render, so five
     * rows fill the list box exactly.
     */
    private static final int ENTRY_HEIGHT = 28;
    private static final int VISIBLE_ENTRIES = 5;

    /**
     * Copies the given list into this screen's own list. The local list stays empty until init
     * runs.
     */
    public SyncUpScreen(String serverId, List<TrackInfo> serverTracks) {
        super(Component.literal("Syncup"));
        this.serverId = serverId;
        this.serverTracks.addAll(serverTracks);
    }

    @Override
    protected void init() {
        // Runs each time the screen is initialised, so the local list is read again from disk and
        // any local selection is lost.
        refreshLocalTracks();
    }

    /**
     * Clears the server selections together with the list, so no selected name refers to a track
     * that has been removed.
     */
    public void updateServerTracks(List<TrackInfo> newTracks) {
        serverTracks.clear();
        serverTracks.addAll(newTracks);
        selectedServerTracks.clear();
        statusMessage = "Server list updated (" + newTracks.size() + " track(s))";
        statusColor = 0xFF8CE600;
    }

    private void refreshLocalTracks() {
        localTracks.clear();
        Minecraft mc = Minecraft.getInstance();
        // Reads the tracks from the game directory through TrackFileManager. The status line then
        // reports the new count in grey.
        localTracks.addAll(TrackFileManager.getClientLocalTracks(mc.gameDirectory.toPath()));
        selectedLocalTracks.clear();
        statusMessage = "Local list refreshed (" + localTracks.size() + " track(s))";
        statusColor = 0xFFCCCCCC;
    }

    private void playClickSound() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fillGradient(0, 0, width, height, 0x66000000, 0x99000000);

        int panelW = 240;
        int panelH = 265;
        // Centres the panel with integer division. For example, with a width of 427 the panel
        // starts at x = (427 − 240) / 2 = 93.
        int panelX = (width - panelW) / 2;
        int panelY = (height - panelH) / 2;

        g.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xFF2A2A2A);
        drawBorder(g, panelX, panelY, panelW, panelH, 0xFF4A4A4A);

        int titleX = panelX + 8;
        int titleY = panelY + 10;
        g.drawString(this.font, "Syncup", titleX, titleY, 0xFFFFFFFF, false);

        int syncAllX = panelX + 70;
        int syncAllY = panelY + 6;
        int syncAllW = 75;
        int btnH = 18;
        drawFlatButton(g, syncAllX, syncAllY, syncAllW, btnH, "syncup", mouseX, mouseY);

        int refreshX = panelX + 155;
        int refreshY = syncAllY;
        int refreshW = 75;
        drawFlatButton(g, refreshX, refreshY, refreshW, btnH, "refresh", mouseX, mouseY);

        int tabY = panelY + 30;
        int tabW = 65;
        int tabH = 16;
        int serverTabX = panelX + 48;
        int localTabX = serverTabX + tabW + 10;

        drawTabButton(g, serverTabX, tabY, tabW, tabH, "server", isServerTab, mouseX, mouseY);
        drawTabButton(g, localTabX, tabY, tabW, tabH, "local", !isServerTab, mouseX, mouseY);

        int listX = panelX + 10;
        int listY = panelY + 52;
        int listW = panelW - 20;
        int listH = 140;

        g.fill(listX, listY, listX + listW, listY + listH, 0xFF1C1C1C);
        drawBorder(g, listX, listY, listW, listH, 0xFF353535);

        List<TrackInfo> activeList = isServerTab ? serverTracks : localTracks;
        java.util.Set<String> activeSelected = isServerTab ? selectedServerTracks : selectedLocalTracks;

        if (activeList.isEmpty()) {
            String emptyMsg = isServerTab ? "No tracks on server" : "No .ogg tracks in local folder";
            g.drawCenteredString(this.font, emptyMsg, listX + listW / 2, listY + listH / 2 - 4, 0xFF777777);
        }

        // Clamping on every frame keeps scrollOffset valid after a list shrinks. For example, 7
        // tracks give a maxScroll of 2, and if a refresh leaves 3 tracks, maxScroll becomes 0 and
        // the offset drops to 0.
        int maxScroll = Math.max(0, activeList.size() - VISIBLE_ENTRIES);
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));

        for (int i = 0; i < VISIBLE_ENTRIES; i++) {
            int index = scrollOffset + i;
            // Stops early when fewer than five rows remain from the offset.
            if (index >= activeList.size()) break;

            TrackInfo info = activeList.get(index);
            int entryY = listY + i * ENTRY_HEIGHT;
            boolean hoverRow = isInside(mouseX, mouseY, listX, entryY, listW, ENTRY_HEIGHT);

            // Server rows use a red tint and local rows use grey, with a lighter shade under the
            // mouse.
            int bg = (isServerTab) ? (hoverRow ? 0xFF7A1818 : 0xFF651212) : (hoverRow ? 0xFF444444 : 0xFF353535);
            // The row fill stops 14 px short of the right edge, which leaves room for the
            // scrollbar drawn at listW − 10.
            g.fill(listX + 2, entryY + 2, listX + listW - 14, entryY + ENTRY_HEIGHT - 2, bg);

            String title = info.name();
            // A name wider than listW − 55 (165 px) is cut to listW − 65 (155 px) and then "..."
            // is added, so the ellipsis still ends before the checkbox.
            if (this.font.width(title) > listW - 55) {
                title = this.font.plainSubstrByWidth(title, listW - 65) + "...";
            }
            g.drawString(this.font, title, listX + 8, entryY + 9, 0xFFFFFFFF, false);

            int checkX = listX + listW - 36;
            int checkY = entryY + 6;
            int checkSize = 16;
            g.fill(checkX, checkY, checkX + checkSize, checkY + checkSize, 0xFF222222);
            drawBorder(g, checkX, checkY, checkSize, checkSize, hoverRow ? 0xFFAAAAAA : 0xFF777777);

            // The tick depends on the name being in the active selection set, not on the row
            // position.
            if (activeSelected.contains(info.name())) {
                g.drawString(this.font, "✓", checkX + 4, checkY + 4, 0xFF00FF00, false);
            }
        }

        if (maxScroll > 0) {
            int scrollBarX = listX + listW - 10;
            g.fill(scrollBarX, listY, scrollBarX + 8, listY + listH, 0xFF2A2A2A);
            // The thumb height is proportional to the visible share of the list, with a minimum of
            // 16. For example, 10 tracks give 140 × 5 / 10 = 70, and at the maximum offset of 5,
            // thumbY = listY + 5 × 70 / 5 = listY + 70, so the thumb ends at the bottom of the
            // list.
            int thumbH = Math.max(16, (listH * VISIBLE_ENTRIES) / activeList.size());
            int thumbY = listY + (scrollOffset * (listH - thumbH)) / maxScroll;
            g.fill(scrollBarX + 1, thumbY, scrollBarX + 7, thumbY + thumbH, 0xFF666666);
        }

        if (!statusMessage.isEmpty()) {
            // The status line sits 42 px above the panel's bottom edge, just above the bottom
            // buttons at −28.
            int statusY = panelY + panelH - 42;
            g.drawString(this.font, statusMessage, panelX + 10, statusY, statusColor, false);
        }

        int bottomY = panelY + panelH - 28;

        int closeX = panelX + 8;
        int closeW = 55;
        drawFlatButton(g, closeX, bottomY, closeW, 20, "close", mouseX, mouseY);

        // The local tab shows the two send buttons and the server tab shows delete. mouseClicked
        // applies the same split.
        if (!isServerTab) {
            int sendAllX = closeX + closeW + 5;
            int sendAllW = 85;
            drawFlatButton(g, sendAllX, bottomY, sendAllW, 20, "send all to serv", mouseX, mouseY);

            int sendX = sendAllX + sendAllW + 5;
            int sendW = 80;
            drawFlatButton(g, sendX, bottomY, sendW, 20, "send to serv", mouseX, mouseY);
        } else {
            int delX = panelX + panelW - 90;
            int delW = 80;
            drawFlatButton(g, delX, bottomY, delW, 20, "delete", mouseX, mouseY);
        }

        // Drawn last so that it covers the whole panel.
        if (showConfirmModal) {
            renderModal(g, mouseX, mouseY);
        }
    }

    /**
     * Dims the whole screen and draws a centred 180×100 box. mouseClicked repeats these button
     * positions to hit-test yes and cancel.
     */
    private void renderModal(GuiGraphics g, int mouseX, int mouseY) {
        g.fill(0, 0, width, height, 0x88000000);
        int mw = 180;
        int mh = 100;
        int mx = (width - mw) / 2;
        int my = (height - mh) / 2;

        g.fill(mx, my, mx + mw, my + mh, 0xFF2A2A2A);
        drawBorder(g, mx, my, mw, mh, 0xFF555555);

        g.drawCenteredString(this.font, "You sure you want to", mx + mw / 2, my + 18, 0xFFFFFFFF);
        g.drawCenteredString(this.font, "send everything?", mx + mw / 2, my + 30, 0xFFFFFFFF);

        int btnW = 65;
        int btnH = 20;
        int yesX = mx + 18;
        int cancelX = mx + mw - 18 - btnW;
        int btnY = my + 60;

        drawFlatButton(g, yesX, btnY, btnW, btnH, "yes", mouseX, mouseY);
        drawFlatButton(g, cancelX, btnY, btnW, btnH, "cancel", mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int panelW = 240;
        int panelH = 265;
        int panelX = (width - panelW) / 2;
        int panelY = (height - panelH) / 2;

        // While the modal is open, any click returns true, even one outside its buttons, so the
        // panel underneath ignores clicks.
        if (showConfirmModal) {
            int mw = 180;
            int mh = 100;
            int mx = (width - mw) / 2;
            int my = (height - mh) / 2;
            int btnW = 65;
            int btnH = 20;
            int yesX = mx + 18;
            int cancelX = mx + mw - 18 - btnW;
            int btnY = my + 60;

            if (isInside(mouseX, mouseY, yesX, btnY, btnW, btnH)) {
                playClickSound();
                // The upload starts before the modal is dismissed, so its status message replaces
                // the previous one straight away.
                sendAllTracksToServer();
                showConfirmModal = false;
                return true;
            }
            if (isInside(mouseX, mouseY, cancelX, btnY, btnW, btnH)) {
                playClickSound();
                showConfirmModal = false;
                return true;
            }
            return true;
        }

        int syncAllX = panelX + 70;
        int syncAllY = panelY + 6;
        // The 75×18 size here must match syncAllW and btnH in render.
        if (isInside(mouseX, mouseY, syncAllX, syncAllY, 75, 18)) {
            playClickSound();
            // The status is set as soon as the packet is sent. No reply is awaited here.
            PacketDistributor.sendToServer(new TriggerSyncAllPayload());
            statusMessage = "Sync triggered for all players";
            statusColor = 0xFF8CE600;
            return true;
        }

        int refreshX = panelX + 155;
        if (isInside(mouseX, mouseY, refreshX, syncAllY, 75, 18)) {
            playClickSound();
            // On the server tab the list is requested over the network, while on the local tab it
            // is reread from disk at once.
            if (isServerTab) {
                PacketDistributor.sendToServer(new RequestServerTracksPayload());
                statusMessage = "Refreshing from server...";
            } else {
                refreshLocalTracks();
            }
            return true;
        }

        int tabY = panelY + 30;
        int tabW = 65;
        int tabH = 16;
        int serverTabX = panelX + 48;
        int localTabX = serverTabX + tabW + 10;

        if (isInside(mouseX, mouseY, serverTabX, tabY, tabW, tabH)) {
            playClickSound();
            isServerTab = true;
            scrollOffset = 0;
            // Switching to the server tab requests a fresh list every time. Switching to the local
            // tab rereads the folder.
            PacketDistributor.sendToServer(new RequestServerTracksPayload());
            return true;
        }
        if (isInside(mouseX, mouseY, localTabX, tabY, tabW, tabH)) {
            playClickSound();
            isServerTab = false;
            scrollOffset = 0;
            refreshLocalTracks();
            return true;
        }

        int listX = panelX + 10;
        int listY = panelY + 52;
        int listW = panelW - 20;

        List<TrackInfo> activeList = isServerTab ? serverTracks : localTracks;
        java.util.Set<String> activeSelected = isServerTab ? selectedServerTracks : selectedLocalTracks;

        // A click anywhere across the row's full width toggles its selection, not only a click on
        // the checkbox.
        for (int i = 0; i < VISIBLE_ENTRIES; i++) {
            int index = scrollOffset + i;
            if (index >= activeList.size()) break;
            int entryY = listY + i * ENTRY_HEIGHT;

            // Row bounds overlap at their shared edge because isInside is inclusive. Rows are
            // tested from top to bottom, so the upper row wins on that pixel.
            if (isInside(mouseX, mouseY, listX, entryY, listW, ENTRY_HEIGHT)) {
                playClickSound();
                String name = activeList.get(index).name();
                if (activeSelected.contains(name)) {
                    activeSelected.remove(name);
                } else {
                    activeSelected.add(name);
                }
                return true;
            }
        }

        int bottomY = panelY + panelH - 28;

        int closeX = panelX + 8;
        int closeW = 55;
        if (isInside(mouseX, mouseY, closeX, bottomY, closeW, 20)) {
            playClickSound();
            this.onClose();
            return true;
        }

        if (!isServerTab) {
            int sendAllX = closeX + closeW + 5;
            int sendAllW = 85;

            int sendX = sendAllX + sendAllW + 5;
            int sendW = 80;

            if (isInside(mouseX, mouseY, sendAllX, bottomY, sendAllW, 20)) {
                playClickSound();
                showConfirmModal = true;
                return true;
            }
            if (isInside(mouseX, mouseY, sendX, bottomY, sendW, 20)) {
                playClickSound();
                sendSelectedTracksToServer();
                return true;
            }
        } else {
            int delX = panelX + panelW - 90;
            if (isInside(mouseX, mouseY, delX, bottomY, 80, 20)) {
                playClickSound();
                // Nothing is sent when no server track is selected. Otherwise the server receives
                // a list copied from the set, and the selection stays until the list is replaced.
                if (!selectedServerTracks.isEmpty()) {
                    PacketDistributor.sendToServer(new DeleteServerTracksPayload(new ArrayList<>(selectedServerTracks)));
                    statusMessage = "Deleting selected track(s)...";
                    statusColor = 0xFFFFA726;
                }
                return true;
            }
        }

        // Clicks that hit none of the areas above are passed to the base Screen.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // A positive scrollY (wheel up) moves the view toward the top. Scrolling works wherever
        // the mouse is.
        if (scrollY > 0) {
            scrollOffset = Math.max(0, scrollOffset - 1);
            return true;
        } else if (scrollY < 0) {
            List<TrackInfo> list = isServerTab ? serverTracks : localTracks;
            int max = Math.max(0, list.size() - VISIBLE_ENTRIES);
            scrollOffset = Math.min(max, scrollOffset + 1);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Resolves each selected name inside the client sender folder and hands the file to
     * ChunkSender. For each chunk, the callback wraps the name, index, total and data in an
     * UploadTrackChunkPayload and sends it to the server. The order of the files follows the
     * HashSet and is unspecified.
     */
    private void sendSelectedTracksToServer() {
        Minecraft mc = Minecraft.getInstance();
        Path localDir = SyncUpPaths.getClientLocalSenderDir(mc.gameDirectory.toPath());

        if (selectedLocalTracks.isEmpty()) {
            statusMessage = "Please select tracks with checkboxes first!";
            statusColor = 0xFFFF5252;
            return;
        }

        // The status is set before the loop, so it reports the number of files, not the progress
        // of the upload.
        statusMessage = "Uploading " + selectedLocalTracks.size() + " track(s)...";
        statusColor = 0xFF77B5FE;

        for (String track : selectedLocalTracks) {
            java.nio.file.Path file = localDir.resolve(track);
            ChunkSender.sendFile(file, track, (name, idx, total, data) -> PacketDistributor.sendToServer(new UploadTrackChunkPayload(name, idx, total, data)), null);
        }
    }

    /**
     * Uses localTracks as it was at the last refresh, without rereading the folder, so files added
     * since then are not sent.
     */
    private void sendAllTracksToServer() {
        Minecraft mc = Minecraft.getInstance();
        Path localDir = SyncUpPaths.getClientLocalSenderDir(mc.gameDirectory.toPath());

        if (localTracks.isEmpty()) {
            statusMessage = "No tracks in local folder!";
            statusColor = 0xFFFF5252;
            return;
        }

        statusMessage = "Uploading all " + localTracks.size() + " track(s)...";
        statusColor = 0xFF77B5FE;

        for (TrackInfo track : localTracks) {
            Path file = localDir.resolve(track.name());
            ChunkSender.sendFile(file, track.name(), (name, idx, total, data) -> PacketDistributor.sendToServer(new UploadTrackChunkPayload(name, idx, total, data)), null);
        }
    }

    /**
     * Text is split on newlines. A single line is centred at y + (h − 8) / 2, which is y + 6 for h
     * = 20. Several lines are stacked 9 px apart, so two lines in 20 px start at y + (20 − 18) / 2
     * = y + 1.
     */
    private void drawFlatButton(GuiGraphics g, int x, int y, int w, int h, String text, int mouseX, int mouseY) {
        boolean hover = isInside(mouseX, mouseY, x, y, w, h);
        int bg = hover ? 0xFF4A4A4A : 0xFF353535;
        g.fill(x, y, x + w, y + h, bg);
        drawBorder(g, x, y, w, h, hover ? 0xFFAAAAAA : 0xFF555555);

        String[] lines = text.split("\n");
        if (lines.length == 1) {
            g.drawCenteredString(this.font, text, x + w / 2, y + (h - 8) / 2, 0xFFFFFFFF);
        } else {
            int startY = y + (h - (lines.length * 9)) / 2;
            for (int i = 0; i < lines.length; i++) {
                g.drawCenteredString(this.font, lines[i], x + w / 2, startY + (i * 9), 0xFFFFFFFF);
            }
        }
    }

    private void drawTabButton(GuiGraphics g, int x, int y, int w, int h, String text, boolean active, int mouseX, int mouseY) {
        boolean hover = isInside(mouseX, mouseY, x, y, w, h);
        // An active tab keeps the same bright background whether or not it is hovered, and only
        // inactive tabs react to hover.
        int bg = active ? 0xFF4A4A4A : (hover ? 0xFF333333 : 0xFF222222);
        g.fill(x, y, x + w, y + h, bg);
        drawBorder(g, x, y, w, h, active ? 0xFFAAAAAA : 0xFF444444);
        g.drawCenteredString(this.font, text, x + w / 2, y + (h - 8) / 2, active ? 0xFFFFFFFF : 0xFFAAAAAA);
    }

    /**
     * Draws four 1 px strips. The left and right strips skip the top and bottom rows so the
     * corners are not painted twice.
     */
    private void drawBorder(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + 1, color); // Top
        g.fill(x, y + h - 1, x + w, y + h, color); // Bottom
        g.fill(x, y + 1, x + 1, y + h - 1, color); // Left
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, color); // Right
    }

    private boolean isInside(double mx, double my, int x, int y, int w, int h) {
        // Both bounds are inclusive, so a point on the right or bottom edge counts as inside, one
        // pixel past the filled area.
        return mx >= (double) x && mx <= (double) (x + w) && my >= (double) y && my <= (double) (y + h);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
