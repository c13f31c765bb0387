package net.zalrivik.bettertiles.client.gui;

import javax.annotation.Nullable;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import team.creative.littletiles.common.gui.tool.blueprint.GuiTreeItemStructure;
import team.creative.littletiles.common.structure.LittleStructure;
import team.creative.littletiles.common.structure.registry.gui.LittleStructureGui;
import team.creative.littletiles.common.structure.registry.gui.LittleStructureGuiControl;

/**
 * LittleStructureGuiControl for BetterTilesScreen placement.
 *
 * No extra fields are shown; the structure is returned unchanged on save.
 */
@OnlyIn(Dist.CLIENT)
public class BetterTilesScreenGui extends LittleStructureGuiControl {

    public BetterTilesScreenGui(LittleStructureGui gui, GuiTreeItemStructure item) { super(gui, item); }

    /**
     * Left empty on purpose. It adds no controls whether the structure is given or null.
     */
    @Override
    public void create(@Nullable LittleStructure structure) {
        // No extra controls needed at placement time.
    }

    @Override
    public LittleStructure save(LittleStructure structure) {
        // The structure is passed back unchanged, so saving from this control never edits it.
        return structure;
    }

    @Override
    public boolean canChangeType() { return false; }
}
