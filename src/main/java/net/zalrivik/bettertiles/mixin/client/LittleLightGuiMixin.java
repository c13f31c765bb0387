package net.zalrivik.bettertiles.mixin.client;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.zalrivik.bettertiles.api.ILightColorHolder;
import net.zalrivik.bettertiles.api.LightColorType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import team.creative.creativecore.common.gui.GuiControl;
import team.creative.creativecore.common.gui.GuiParent;
import team.creative.creativecore.common.gui.control.collection.GuiComboBox;
import team.creative.creativecore.common.gui.control.simple.GuiLabel;
import team.creative.creativecore.common.gui.flow.GuiFlow;
import team.creative.creativecore.common.util.text.TextMapBuilder;
import team.creative.littletiles.common.gui.tool.blueprint.GuiTreeItemStructure;
import team.creative.littletiles.common.structure.LittleStructure;
import team.creative.littletiles.common.structure.registry.gui.LittleLightGui;
import team.creative.littletiles.common.structure.registry.gui.LittleStructureGui;
import team.creative.littletiles.common.structure.registry.gui.LittleStructureGuiControl;

/**
 * Adds a light color type ComboBox to the LittleLightGui editor GUI.
 * Also wraps all existing controls in a STACK_X parent so they stay on one
 * line, with the color row placed below them.
 */
@Mixin(value = LittleLightGui.class, priority = 2000, remap = false)
public abstract class LittleLightGuiMixin extends LittleStructureGuiControl {

    // ── Constructors ───────────────────────────────────────────────────────────
    // Needed to compile against the superclass; never called at runtime.

    public LittleLightGuiMixin(LittleStructureGui gui, GuiTreeItemStructure item) {
        super(gui, item);
    }

    // ── create ────────────────────────────────────────────────────────────────

    @Inject(method = "create", at = @At("TAIL"))
    private void bettertiles$addLightColorControls(@Nullable LittleStructure structure, CallbackInfo ci) {
        // Snapshot all controls added so far
        List<GuiControl> existing = new ArrayList<>(this.controls);
        // The original controls are removed here and re-added inside topRow in their original
        // order.
        this.controls.clear();

        // Switch parent into vertical stack so rows sit top-to-bottom
        this.flow = GuiFlow.STACK_Y;
        this.spacing = 4;

        // Row 0 — wrap all original controls inside a single STACK_X parent so
        // they remain on the same line.
        GuiParent topRow = new GuiParent(GuiFlow.STACK_X);
        topRow.spacing = 4;
        for (GuiControl control : existing) topRow.add(control);
        // topRow is added before colorRow, so the color row sits beneath it in the STACK_Y layout.
        this.add(topRow);

        // Determine initial selection
        LightColorType selected =
            LightColorType.DEFAULT;
        // Only holders supply a stored color id; other structures start at DEFAULT.
        if (structure instanceof ILightColorHolder holder) {
            selected = LightColorType.byId(holder.bettertiles$getColorTypeId());
        }

        // Row 1 — color dropdown
        GuiParent colorRow = new GuiParent(GuiFlow.STACK_X);
        colorRow.spacing = 4;

        GuiLabel colorLabel = new GuiLabel("color_label");
        colorLabel.setTitle(Component.literal("color:"));
        colorRow.add(colorLabel);

        TextMapBuilder<LightColorType> builder =
            new TextMapBuilder<>();
        // Every enum value is offered in declaration order, labelled by getDisplayName.
        for (LightColorType type : LightColorType.values()) {
            builder.addComponent(type, Component.literal(type.getDisplayName()));
        }

        GuiComboBox<LightColorType> comboBox =
            new GuiComboBox<>("color_type", selected, builder);
        // 150 by 14 pixels.
        comboBox.setDim(150, 14);
        colorRow.add(comboBox);

        this.add(colorRow);
    }

    // ── save ──────────────────────────────────────────────────────────────────

    @Inject(method = "save", at = @At("TAIL"))
    private void bettertiles$saveLightColorControls(LittleStructure structure, CallbackInfoReturnable<LittleStructure> cir) {
        // Structures that are not holders are left untouched.
        if (structure instanceof ILightColorHolder holder) {
            try {
                @SuppressWarnings("unchecked")
                GuiComboBox<LightColorType> cb =
                    (GuiComboBox<LightColorType>) get("color_type", GuiComboBox.class);
                // No selection, or a value that is not a LightColorType, keeps the current color.
                if (cb != null && cb.selected() instanceof LightColorType type) {
                    holder.bettertiles$setColorType(type);
                }
            } catch (Exception ignored) {
                // Keep the current color if the control can't be read
            }
        }
    }
}
