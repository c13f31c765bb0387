/*
 * Edits a redstone placer's linked flag and its from and to position strings in three labelled
 * rows. create seeds the controls from the live structure when one is given, and otherwise from
 * the item group's stored structure tag. save writes the control values into that tag, reloads the
 * structure from it, and then also sets them directly on the structure. The three control fields
 * are assigned only in create, so save falls back to false and empty strings when they are null.
 */
package net.zalrivik.bettertiles.client.gui;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.zalrivik.bettertiles.structure.LittleRedstonePlacer;

import team.creative.creativecore.common.gui.GuiParent;
import team.creative.creativecore.common.gui.control.simple.GuiCheckBox;
import team.creative.creativecore.common.gui.control.simple.GuiLabel;
import team.creative.creativecore.common.gui.control.simple.GuiTextfield;
import team.creative.creativecore.common.gui.flow.GuiFlow;
import team.creative.creativecore.common.gui.flow.GuiSizeRule;
import team.creative.littletiles.common.gui.tool.blueprint.GuiTreeItemStructure;
import team.creative.littletiles.common.structure.LittleStructure;
import team.creative.littletiles.common.structure.registry.gui.LittleStructureGui;
import team.creative.littletiles.common.structure.registry.gui.LittleStructureGuiControl;

/**
 * LittleStructureGuiControl for LittleRedstonePlacer.
 *
 * Shows: linked checkbox, fromPos text field, toPos text field.
 */
@OnlyIn(Dist.CLIENT)
public class LittleRedstonePlacerGui extends LittleStructureGuiControl {

    private GuiCheckBox cbLinked;
    private GuiTextfield tfFrom;
    private GuiTextfield tfTo;

    public LittleRedstonePlacerGui(LittleStructureGui gui, GuiTreeItemStructure item) { super(gui, item); }

    @Override
    public void create(@Nullable LittleStructure structure) {
        flow = GuiFlow.STACK_Y;
        spacing = 4;

        boolean initialLinked = false;
        String initialFrom = "";
        String initialTo = "";

        // A live structure takes precedence over the stored tag; if neither applies, the controls
        // start unchecked and empty.
        if (structure instanceof LittleRedstonePlacer placer) {
            initialLinked = placer.isLinked();
            initialFrom   = placer.getPosFrom();
            initialTo     = placer.getPosTo();
        } else if (item.group != null && item.group.getStructureTag() != null) {
            // Absent keys read as false and as empty strings from CompoundTag.
            CompoundTag tag = item.group.getStructureTag();
            initialLinked = tag.getBoolean("linked");
            initialFrom   = tag.getString("from");
            initialTo     = tag.getString("to");
        }

        // Row 1: Link enabled checkbox
        GuiParent rowLinked = new GuiParent();
        rowLinked.flow = GuiFlow.STACK_X;
        rowLinked.spacing = 6;

        GuiLabel lblLinked = new GuiLabel("lbl_linked").setTitle(Component.literal("linked:"));
        cbLinked = new GuiCheckBox("linked", initialLinked);
        rowLinked.add(lblLinked);
        rowLinked.add(cbLinked);
        add(rowLinked);

        // Row 2: From position
        GuiParent rowFrom = new GuiParent();
        rowFrom.flow = GuiFlow.STACK_X;
        rowFrom.spacing = 6;

        GuiLabel lblFrom = new GuiLabel("lbl_from").setTitle(Component.literal("from:"));
        // Both labels share a preferred width of 36, which keeps the from and to text fields
        // aligned.
        lblFrom.setDim(new GuiSizeRule.GuiSizeRules().prefWidth(36));
        // A null position string is shown as an empty field.
        tfFrom = new GuiTextfield("from", initialFrom != null ? initialFrom : "");
        tfFrom.setDim(new GuiSizeRule.GuiSizeRules().prefWidth(110));
        rowFrom.add(lblFrom);
        rowFrom.add(tfFrom);
        add(rowFrom);

        // Row 3: To position
        GuiParent rowTo = new GuiParent();
        rowTo.flow = GuiFlow.STACK_X;
        rowTo.spacing = 6;

        GuiLabel lblTo = new GuiLabel("lbl_to").setTitle(Component.literal("to:"));
        lblTo.setDim(new GuiSizeRule.GuiSizeRules().prefWidth(36));
        tfTo = new GuiTextfield("to", initialTo != null ? initialTo : "");
        tfTo.setDim(new GuiSizeRule.GuiSizeRules().prefWidth(110));
        rowTo.add(lblTo);
        rowTo.add(tfTo);
        add(rowTo);
    }

    @Override
    public LittleStructure save(LittleStructure structure) {
        // An unchecked box and a missing checkbox both give false.
        boolean linked = cbLinked != null && cbLinked.value;
        String from    = tfFrom  != null ? tfFrom.getText()  : "";
        String to      = tfTo    != null ? tfTo.getText()    : "";

        // Write to the item group tag and reload the structure from it.
        if (item.group != null && item.group.getStructureTag() != null) {
            CompoundTag tag = item.group.getStructureTag();
            tag.putBoolean("linked", linked);
            tag.putString("from", from);
            tag.putString("to",   to);
            // load runs before the setters below, so the GUI values are set on the structure last,
            // and they are still set when there is no group tag.
            if (structure != null) structure.load(tag, item.provider());
        }

        if (structure instanceof LittleRedstonePlacer placer) {
            placer.setLinked(linked);
            placer.setPosFrom(from);
            placer.setPosTo(to);
        }

        // The same instance is returned, and a null structure passes through unchanged.
        return structure;
    }

    @Override
    public boolean canChangeType() { return false; }
}
