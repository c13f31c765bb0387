/*
 * Adds "Hidden" and "Unbreakable" checkboxes to the blueprint editor's structure info panel and
 * writes them back on save. Both hooks run only for creative players, taken from the blueprint's
 * player or else the local client player. Load reads each flag from the structure's interface if
 * it has one, or else from the group's structure tag. Save reads the checkboxes by the same
 * control names, then writes the values both to the structure and to the tag. Save depends on the
 * controls load added, so the names "hidden" and "unbreakable" must match in both methods.
 */
package net.zalrivik.bettertiles.mixin.client;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.zalrivik.bettertiles.api.IHiddenStructure;
import net.zalrivik.bettertiles.api.IUnbreakableStructure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import team.creative.creativecore.common.gui.GuiParent;
import team.creative.creativecore.common.gui.control.simple.GuiCheckBox;
import team.creative.creativecore.common.gui.flow.GuiFlow;
import team.creative.littletiles.common.block.little.tile.group.LittleGroup;
import team.creative.littletiles.common.gui.tool.blueprint.GuiBlueprint;
import team.creative.littletiles.common.gui.tool.blueprint.GuiTreeItemStructure;
import team.creative.littletiles.common.structure.LittleStructure;
import team.creative.littletiles.common.structure.registry.gui.LittleStructureGui;

/**
 * Intercepts the save/load of structure GUIs to add "hidden" and "unbreakable" checkboxes
 * in the blueprint editor for creative players.
 */
@Mixin(value = GuiTreeItemStructure.class, remap = false)
public class GuiTreeItemStructureMixin {

    @Shadow public GuiBlueprint blueprint;
    @Shadow public LittleStructureGui gui;
    @Shadow public LittleGroup group;
    @Shadow public LittleStructure structure;

    @Inject(method = "load", at = @At("TAIL"))
    private void bettertiles$onLoad(CallbackInfo ci) {
        // Without a structure GUI type there is no info panel to extend, so nothing is added.
        if (this.gui == null || this.gui.type() == null) return;

        // Falls back to the local client player when the blueprint has none; with no player at all
        // the result is false and no controls are added.
        boolean isCreative = blueprint.getPlayer() != null ? blueprint.getPlayer().isCreative() : 
                             (Minecraft.getInstance().player != null && Minecraft.getInstance().player.isCreative());
        if (isCreative) {
            GuiParent info =
                (GuiParent) blueprint.config.get("infoStructure");
            // A missing "infoStructure" panel skips the checkboxes; save then keeps the current
            // flag values.
            if (info != null) {
                info.setExpandableX();
                boolean initialUnbreakable = false;
                // The structure's own flag wins over the tag. The tag is used only when the
                // structure lacks the interface, for example a group not yet built into a
                // structure.
                if (structure instanceof IUnbreakableStructure usb) {
                    initialUnbreakable = usb.bettertiles$isUnbreakable();
                } else if (group != null && group.getStructureTag() != null) {
                    initialUnbreakable = group.getStructureTag().getBoolean("unbreakable");
                }
                
                boolean initialHidden = false;
                if (structure instanceof IHiddenStructure hb) {
                    initialHidden = hb.bettertiles$isHidden();
                } else if (group != null && group.getStructureTag() != null) {
                    initialHidden = group.getStructureTag().getBoolean("hidden");
                }

                // An empty, horizontally expandable row is added before the two checkboxes.
                info.add(new GuiParent(GuiFlow.STACK_X).setExpandableX());
                GuiCheckBox cbHidden =
                    new GuiCheckBox("hidden", initialHidden);
                cbHidden.setTitle(Component.literal("Hidden"));
                info.add(cbHidden);
                
                GuiCheckBox cbUnbreakable = new GuiCheckBox("unbreakable", initialUnbreakable);
                cbUnbreakable.setTitle(Component.literal("Unbreakable"));
                info.add(cbUnbreakable);
                // Reflow is needed so the blueprint lays out the three newly added controls.
                blueprint.reflow();
            }
        }
    }

    @Inject(method = "save", at = @At("TAIL"))
    private void bettertiles$onSave(CallbackInfo ci) {
        // Unlike load, save requires a live structure. The tag branch below is therefore only
        // reached alongside a structure.
        if (structure == null) return;

        boolean isCreative = blueprint.getPlayer() != null ? blueprint.getPlayer().isCreative() : 
                             (Minecraft.getInstance().player != null && Minecraft.getInstance().player.isCreative());
        if (isCreative) {
            GuiParent info =
                (GuiParent) blueprint.config.get("infoStructure");
            
            // If the panel or a checkbox is missing, the flag keeps its current value, read the
            // same way load reads it.
            boolean unb = structure instanceof IUnbreakableStructure curUsb ? curUsb.bettertiles$isUnbreakable()
                    : group != null && group.getStructureTag() != null && group.getStructureTag().getBoolean("unbreakable");
            boolean hid = structure instanceof IHiddenStructure curHb ? curHb.bettertiles$isHidden()
                    : group != null && group.getStructureTag() != null && group.getStructureTag().getBoolean("hidden");
            // Each checkbox overrides the defaults only if it is found. For example, a panel
            // holding just "hidden" saves that box's value and leaves unbreakable unchanged.
            if (info != null) {
                GuiCheckBox cbUnb =
                    (GuiCheckBox) info.get("unbreakable");
                if (cbUnb != null) {
                    unb = cbUnb.value;
                }
                
                GuiCheckBox cbHid =
                    (GuiCheckBox) info.get("hidden");
                if (cbHid != null) {
                    hid = cbHid.value;
                }
            }

            // Set unbreakable on the structure instance
            if (structure instanceof IUnbreakableStructure usb) {
                usb.bettertiles$setUnbreakable(unb);
            }
            
            // Set hidden on the structure instance
            if (structure instanceof IHiddenStructure hb) {
                hb.bettertiles$setHidden(hid);
            }

            // Also write to the group tag
            if (group != null && group.getStructureTag() != null) {
                if (unb) {
                    group.getStructureTag().putBoolean("unbreakable", true);
                } else {
                    group.getStructureTag().remove("unbreakable");
                }
                if (hid) {
                    group.getStructureTag().putBoolean("hidden", true);
                } else {
                    group.getStructureTag().remove("hidden");
                }
            }
        }
    }

}
