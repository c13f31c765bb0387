/*
 * Presents a small centred dialog where the player edits a screen structure's channel text and
 * cycles its facing. Edits stay in the edit box and selectedFacing until Save or Enter. Then
 * saveAndClose writes them onto the structure and, if its location resolves, sends the location
 * tag, channel and facing ordinal to the server. Cancel and Escape close without touching the
 * structure.
 */
package net.zalrivik.bettertiles.client.gui;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;
import net.zalrivik.bettertiles.network.ScreenChannelPayload;
import net.zalrivik.bettertiles.structure.screen.BetterTilesScreen;

import team.creative.creativecore.common.util.math.base.Facing;
import team.creative.littletiles.common.math.location.StructureLocation;

/**
 * Client-only screen for editing the channel and facing of a BetterTilesScreen.
 */
@OnlyIn(Dist.CLIENT)
public class GuiScreenChannel extends Screen {

    private final BetterTilesScreen screen;
    private Facing selectedFacing;
    private EditBox channelEdit;
    private Button facingBtn;

    public GuiScreenChannel(BetterTilesScreen screen) {
        this(screen, null);
    }

    /**
     * The initial facing is chosen in order: the suggested facing, then the structure's current
     * facing, then NORTH when both are null.
     */
    public GuiScreenChannel(BetterTilesScreen screen, @Nullable Facing suggestedFacing) {
        super(Component.literal("BetterTiles Screen"));
        this.screen = screen;
        if (suggestedFacing != null) {
            this.selectedFacing = suggestedFacing;
        } else {
            this.selectedFacing = screen.facing != null ? screen.facing : Facing.NORTH;
        }
    }

    @Override
    protected void init() {
        // All widgets are placed relative to the screen centre, so the layout stays centred when a
        // resize runs init again.
        int x = this.width / 2;
        int y = this.height / 2;

        // 1. Channel EditBox
        channelEdit = new EditBox(font, x - 100, y - 22, 200, 20, Component.literal("Channel"));
        channelEdit.setValue(screen.channel != null ? screen.channel : "");
        channelEdit.setMaxLength(64);
        channelEdit.setFocused(true);
        // Focus is pinned to the edit box, so typed characters always reach the channel field even
        // after a button is clicked.
        channelEdit.setCanLoseFocus(false);
        addRenderableWidget(channelEdit);
        setInitialFocus(channelEdit);
        setFocused(channelEdit);

        // 2. Facing cycle button
        facingBtn = addRenderableWidget(Button.builder(
            Component.literal("Face: " + selectedFacing.name()),
            btn -> cycleFacing()
        ).bounds(x - 100, y + 4, 200, 20).build());

        // 3. Save / Cancel
        addRenderableWidget(Button.builder(Component.literal("Save"), btn -> saveAndClose())
            .bounds(x - 100, y + 32, 98, 20).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, btn -> this.onClose())
            .bounds(x + 2, y + 32, 98, 20).build());
    }

    @Override
    protected void setInitialFocus() {
        // channelEdit is only assigned in init, so this does nothing before the widgets exist.
        if (channelEdit != null) {
            setInitialFocus(channelEdit);
            setFocused(channelEdit);
        }
    }

    private void cycleFacing() {
        Facing[] values = Facing.values();
        // Wraps around: from the last ordinal, (length - 1 + 1) % length gives 0, which returns to
        // the first facing.
        int nextIdx = (selectedFacing.ordinal() + 1) % values.length;
        selectedFacing = values[nextIdx];
        updateFacingButtons();
    }

    private void updateFacingButtons() {
        if (facingBtn != null) {
            facingBtn.setMessage(Component.literal("Face: " + selectedFacing.name()));
        }
    }

    private void saveAndClose() {
        // Surrounding whitespace is dropped, so "  lobby " is stored as "lobby".
        String newChannel = channelEdit.getValue().trim();
        screen.setChannel(newChannel);
        screen.setFacing(selectedFacing);
        
        // Update the server
        try {
            // The local structure is already updated above, so if the location is null or the
            // lookup throws, only this client sees the change.
            StructureLocation loc = screen.getStructureLocation();
            if (loc != null) {
                CompoundTag tag = loc.write(new CompoundTag());
                PacketDistributor.sendToServer(new ScreenChannelPayload(tag, newChannel, selectedFacing.ordinal()));
            }
        } catch (Exception ex) {
            // Failure to resolve structure location — screen config not sent to server
        }
        
        // Closes whether or not the packet was sent.
        this.onClose();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter and keypad Enter save at once, and Escape closes without saving. Both are checked
        // before the edit box, so it never consumes them.
        if (keyCode == 257 || keyCode == 335) { // Enter/Return
            saveAndClose();
            return true;
        }
        if (keyCode == 256) { // Escape
            this.onClose();
            return true;
        }
        // Remaining keys go to the edit box first, so editing keys work while it has focus.
        if (channelEdit != null && channelEdit.keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Typed characters are routed straight to the edit box.
        if (channelEdit != null && channelEdit.charTyped(codePoint, modifiers)) {
            return true;
        }
        return super.charTyped(codePoint, modifiers);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        int x = this.width / 2;
        int y = this.height / 2;
        // A 220 by 124 panel is drawn over the default background, behind the widgets and the text
        // drawn in render.
        graphics.fill(x - 110, y - 62, x + 110, y + 62, 0xF2181820);
        graphics.renderOutline(x - 110, y - 62, 220, 124, 0xFF505062);
        graphics.renderOutline(x - 109, y - 61, 218, 122, 0xFF282834);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Text is drawn after super.render so it sits above the panel. The label at centre minus
        // 34 lies just above the edit box at centre minus 22.
        graphics.drawCenteredString(font, this.title, this.width / 2, this.height / 2 - 52, 0xFFFFFFFF);
        graphics.drawString(font, "Display Channel Name:", this.width / 2 - 100, this.height / 2 - 34, 0xFFE0E0E8);
    }

    /**
     * Returning false keeps the game running while the dialog is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
