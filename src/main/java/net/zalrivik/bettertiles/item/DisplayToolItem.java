/*
 * An item that works as a LittleTiles shaping tool and also opens a channel selector for
 * BetterTilesScreen structures. A shift-right-click looks for a screen in two ways: first the
 * focused tile's structure, then the structures loaded in the block entity. Any other click falls
 * through to the default item behaviour. All client-side work goes through the static HELPER,
 * which may be null. When HELPER is null, each method that uses it either does nothing or returns
 * null. Finished drag-box selections are passed to the helper only on the client.
 */
package net.zalrivik.bettertiles.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.zalrivik.bettertiles.structure.screen.BetterTilesScreen;

import team.creative.creativecore.common.util.inventory.ContainerSlotView;
import team.creative.littletiles.api.common.tool.ILittleShaper;
import team.creative.littletiles.api.common.tool.ILittleTool;
import team.creative.littletiles.client.tool.LittleTool;
import team.creative.littletiles.client.tool.shaper.ShapeSelection;
import team.creative.littletiles.common.block.entity.BETiles;
import team.creative.littletiles.common.block.little.tile.LittleTileContext;
import team.creative.littletiles.common.grid.LittleGrid;
import team.creative.littletiles.common.gui.tool.GuiConfigure;
import team.creative.littletiles.common.math.box.collection.LittleBoxes;
import team.creative.littletiles.common.placement.PreviewMode;
import team.creative.littletiles.common.placement.setting.PlacementPlayerSetting;
import team.creative.littletiles.common.placement.shape.LittleShape;
import team.creative.littletiles.common.placement.shape.ShapeRegistry;
import team.creative.littletiles.common.structure.LittleStructure;

public class DisplayToolItem extends Item implements ILittleShaper, ILittleTool {
    // Client-side behaviour is provided via a registered helper; may be null.
    public static IDisplayToolHelper HELPER = null;

    public DisplayToolItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();

        // Only intercept shift+right-click to open the channel selector UI
        // Regular LittleTiles placement behavior should still work for non-shift clicks
        if (player != null && player.isShiftKeyDown()) {
            // Try direct detection via LittleTileContext and focused parent
            LittleTileContext tileCtx = LittleTileContext.selectFocused(level, pos, player);
            // isComplete must hold before parent is touched. getStructure can throw when the
            // structure is not loaded. The catch below swallows that, so the block-entity fallback
            // still runs.
            if (tileCtx.isComplete() && tileCtx.parent.isStructure()) {
                try {
                    LittleStructure structure = tileCtx.parent.getStructure();
                    if (structure instanceof BetterTilesScreen s) {
                        if (level.isClientSide && HELPER != null) {
                            HELPER.openChannelGui(s, context.getClickedFace());
                        }
                        // sidedSuccess gives success on the client and consume on the server.
                        // Either way the click is claimed, so the default item use does not run
                        // after a screen is found.
                        return InteractionResult.sidedSuccess(level.isClientSide);
                    }
                } catch (Throwable t) {
                    // Structure not available, continue
                }
            }

            // Try BE loaded structures fallback
            if (level.getBlockEntity(pos) instanceof BETiles be) {
                // This is reached when the focused lookup found no screen or threw. The first
                // screen among the loaded structures wins.
                for (LittleStructure s : be.loadedStructures()) {
                    if (s instanceof BetterTilesScreen screen) {
                        if (level.isClientSide && HELPER != null) {
                            HELPER.openChannelGui(screen, context.getClickedFace());
                        }
                        return InteractionResult.sidedSuccess(level.isClientSide);
                    }
                }
            }
        }

        // This is reached with a null player, without shift, or when neither lookup found a
        // screen.
        return super.useOn(context);
    }
    
    // ═══ ILittleShaper / ILittleTool implementation ═══

    @Override
    public boolean hasShape(Player player, ItemStack stack) {
        return true;
    }

    @Override
    public LittleShape defaultShape() {
        return ShapeRegistry.DRAG_BOX;
    }

    @Override
    public boolean selectLeftClick(Player player, ItemStack stack) {
        return false;
    }

    @Override
    public PreviewMode previewMode(Player player, ItemStack stack) {
        return PreviewMode.PREVIEWS;
    }

    @Override
    public boolean previewInside(Player player, ItemStack stack) {
        return false;
    }

    @Override
    public void shapeFinished(Level level, Player player, ItemStack stack, ShapeSelection selection, LittleBoxes boxes) {
        if (level.isClientSide && HELPER != null) {
            // Calls on the server do nothing, so any handling of the selected boxes happens only
            // on the client through the helper.
            HELPER.shapeFinished(level, player, stack, selection, boxes);
        }
    }

    @Override
    public LittleTool tool(ItemStack stack) {
        return HELPER != null ? HELPER.getTool(stack) : null;
    }

    @Override
    public GuiConfigure getConfigure(Player player,
            ContainerSlotView slot, boolean client) {
        // The configure screen is only requested on the client. Server calls always get null.
        return client && HELPER != null ? HELPER.getConfigure(slot) : null;
    }

    @Override
    public LittleGrid getPositionGrid(
            Player player, ItemStack stack) {
        // The grid comes from the player's placement setting, not from the stack.
        return PlacementPlayerSetting.grid(player);
    }
}
