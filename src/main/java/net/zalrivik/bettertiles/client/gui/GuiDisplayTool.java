/*
 * Builds the Display Tool's configuration window: a vertically stacked panel holding a title
 * label, a grid selector seeded from the player's placement grid setting, and a short note on how
 * screens are placed. Saving reports success without writing anything into the item's components.
 */
package net.zalrivik.bettertiles.client.gui;

import net.minecraft.core.component.PatchedDataComponentMap;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import team.creative.creativecore.common.gui.Align;
import team.creative.creativecore.common.gui.VAlign;
import team.creative.creativecore.common.gui.control.parent.GuiPanel;
import team.creative.creativecore.common.gui.control.simple.GuiLabel;
import team.creative.creativecore.common.gui.flow.GuiFlow;
import team.creative.creativecore.common.util.inventory.ContainerSlotView;
import team.creative.littletiles.client.LittleTilesClient;
import team.creative.littletiles.common.gui.control.GuiGridConfig;
import team.creative.littletiles.common.gui.tool.GuiConfigureTool;
import team.creative.littletiles.common.placement.setting.PlacementPlayerSetting;

/**
 * Configuration GUI for the Display Tool item.
 */
@OnlyIn(Dist.CLIENT)
public class GuiDisplayTool extends GuiConfigureTool {

    public GuiDisplayTool(ContainerSlotView tool) {
        // Fixed 200 by 90 window whose children are stacked top to bottom and stretched
        // vertically.
        super("display_tool", 200, 90, tool);
        flow = GuiFlow.STACK_Y;
        valign = VAlign.STRETCH;
    }

    @Override
    public void create() {
        // Widgets are built only on the client side; elsewhere the window stays empty.
        if (!isClient())
            return;

        GuiPanel panel = new GuiPanel();
        panel.flow = GuiFlow.STACK_Y;
        panel.spacing = 6;
        // Stretching makes the panel span the window width, so the labels and the grid control
        // line up.
        panel.setAlign(Align.STRETCH);
        add(panel);

        panel.add(new GuiLabel("grid_label").setTitle(Component.literal("Placement Grid:")));

        // Grid config starts from the player's placement grid setting
        GuiGridConfig gridConfig = new GuiGridConfig("grid", getPlayer(),
                PlacementPlayerSetting.grid(getPlayer()),
                LittleTilesClient::grid);
        panel.add(gridConfig);

        panel.add(new GuiLabel("grid_desc").setTitle(
            Component.literal("Screens are placed flat on targeted face.")
        ));
    }

    @Override
    public boolean saveConfiguration(PatchedDataComponentMap components) {
        // Returning true signals success while the components map is left untouched.
        return true;
    }
}
