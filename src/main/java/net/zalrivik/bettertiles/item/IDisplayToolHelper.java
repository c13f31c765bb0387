package net.zalrivik.bettertiles.item;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.zalrivik.bettertiles.structure.screen.BetterTilesScreen;

import team.creative.creativecore.common.util.inventory.ContainerSlotView;
import team.creative.littletiles.client.tool.LittleTool;
import team.creative.littletiles.client.tool.shaper.ShapeSelection;
import team.creative.littletiles.common.gui.tool.GuiConfigure;
import team.creative.littletiles.common.math.box.collection.LittleBoxes;

/**
 * Client-side helper interface for BetterTiles item functionality.
 *
 * <p>Covers the DisplayTool's channel-selection GUI and its
 * tool-mode plumbing (tool instance, configure screen, finished shapes).</p>
 */
public interface IDisplayToolHelper {
    /**
     * Open the client-side channel-selector GUI for the provided BetterTilesScreen.
     *
     * @param screen The screen structure to configure
     * @param direction The clicked face
     */
    void openChannelGui(BetterTilesScreen screen, Direction direction);

    /**
     * Get the LittleTool for the given ItemStack.
     *
     * @param stack The ItemStack to get the tool for
     * @return The tool, or null if not available
     */
    LittleTool getTool(ItemStack stack);

    /**
     * Get the configure GUI for the given slot.
     *
     * @param slot The container slot view
     * @return The configure GUI, or null if not available
     */
    GuiConfigure getConfigure(ContainerSlotView slot);

    /**
     * Called when the Display Tool shape selection completes.
     *
     * @param level     The world level
     * @param player    The player making the selection
     * @param stack     The display tool ItemStack
     * @param selection The shape selection from LittleTiles
     * @param boxes     The boxes representing the selected area
     */
    void shapeFinished(Level level, Player player, ItemStack stack, ShapeSelection selection, LittleBoxes boxes);
}
