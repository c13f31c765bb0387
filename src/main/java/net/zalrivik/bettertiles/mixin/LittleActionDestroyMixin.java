package net.zalrivik.bettertiles.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.zalrivik.bettertiles.BetterTilesMod;
import net.zalrivik.bettertiles.api.IUnbreakableStructure;
import net.zalrivik.bettertiles.item.DisplayToolItem;
import net.zalrivik.bettertiles.structure.screen.BetterTilesScreen;
import net.zalrivik.bettertiles.structure.screen.ScreenManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import team.creative.littletiles.api.common.tool.ILittleTool;
import team.creative.littletiles.common.action.LittleActionDestroy;
import team.creative.littletiles.common.action.source.LittleActionSource;
import team.creative.littletiles.common.block.entity.BETiles;
import team.creative.littletiles.common.block.little.tile.LittleTileContext;
import team.creative.littletiles.common.block.little.tile.parent.IStructureParentCollection;
import team.creative.littletiles.common.block.little.tile.parent.StructureParentCollection;
import team.creative.littletiles.common.block.mc.BlockTile;
import team.creative.littletiles.common.item.ItemLittleSaw;
import team.creative.littletiles.common.structure.LittleStructure;

/**
 * Mixin to handle block destruction for BetterTiles screens and unbreakable structures.
 * 
 * For BetterTilesScreen:
 * - Survival: destruction is cancelled
 * - Creative: the screen is destroyed via tileDestroyed()
 * 
 * Unbreakable structures can only be destroyed in creative mode.
 */
@Mixin(value = LittleActionDestroy.class, remap = false)
public class LittleActionDestroyMixin {

    /**
     * Runs at the start of LittleTiles' destroy action. Setting a return value skips the original
     * method, while returning without one lets the normal destroy run.
     */
    @Inject(method =
        "action(Lnet/minecraft/world/level/Level;" +
        "Lteam/creative/littletiles/common/block/entity/BETiles;" +
        "Lteam/creative/littletiles/common/block/little/tile/LittleTileContext;" +
        "Lnet/minecraft/world/item/ItemStack;" +
        "Lteam/creative/littletiles/common/action/source/LittleActionSource;" +
        "Lnet/minecraft/world/phys/BlockHitResult;" +
        "Lnet/minecraft/core/BlockPos;" +
        "Z)Ljava/lang/Boolean;",
        at = @At("HEAD"), cancellable = true)
    private void bettertiles$onAction(
        Level level,
        BETiles be,
        LittleTileContext context,
        ItemStack stack,
        LittleActionSource source,
        BlockHitResult hit,
        BlockPos pos,
        boolean secondMode,
        CallbackInfoReturnable<Boolean> cir
    ) {
        // Get player and check creative mode
        Player player = null;
        boolean isCreative = false;
        // A null source, a non-player source or a null player leaves isCreative false, so all of
        // these are handled like survival players.
        if (source != null && source.isPlayer()) {
            player = source.asPlayer();
            isCreative = player != null && player.isCreative();
        }
        
        // Check if we're targeting a screen
        boolean isScreen = false;
        if (context != null && context.parent != null) {
            isScreen = BetterTilesScreen.isScreenParent(context.parent);
        }
        
        // Check if it's a little tool (result is currently not used)
        boolean isLittleTool = bettertiles$isLittleTool(stack);
        
        // Screens are handled first. Every branch below returns, so a screen hit never reaches the
        // generic structure or unbreakable checks.
        if (isScreen) {
            if (isCreative) {
                // Creative mode: immediately destroy screen
                try {
                    LittleStructure structure = null;
                    if (context.parent.isStructure()) {
                        // getStructure() can throw while the structure is not loaded. The catch
                        // then loads the block entity at the structure's position and looks up the
                        // parent by the same index.
                        try {
                            structure = context.parent.getStructure();
                        } catch (Throwable t) {
                            // Structure might not be loaded - try to load it
                            if (context.parent instanceof StructureParentCollection) {
                                StructureParentCollection spc = (StructureParentCollection) context.parent;
                                BlockPos sPos = spc.getStructurePosition();
                                if (sPos != null) {
                                    // Try to load the BETiles from the structure's position
                                    BETiles mainBe = BlockTile.loadBE(level, sPos);
                                    if (mainBe != null) {
                                        // Get the structure parent from the loaded BE
                                        IStructureParentCollection sp = mainBe.getStructure(spc.getIndex());
                                        if (sp != null) {
                                            structure = sp.getStructure();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    
                    // Fallback: search all screens by block position if structure lookup failed
                    if (structure == null) {
                        // Last resort: the first screen from ScreenManager in this level whose area
                        // contains the hit position is taken.
                        for (BetterTilesScreen s : ScreenManager.getAllScreens()) {
                            if (s.containsBlock(pos) && s.getStructureLevel() == level) {
                                structure = s;
                                break;
                            }
                        }
                    }
                    
                    // When nothing resolves to a screen, no return value is set and the normal
                    // destroy proceeds.
                    if (structure instanceof BetterTilesScreen) {
                        BetterTilesScreen screen = (BetterTilesScreen) structure;
                        screen.tileDestroyed();
                        // Cancel vanilla destruction since we've already handled it
                        cir.setReturnValue(true);
                        return;
                    } else {
                        return;
                    }
                } catch (Throwable t) {
                    // The error is logged and no return value is set, so the normal destroy still
                    // runs.
                    BetterTilesMod.LOGGER.error("[BETILES-DESTROY] Error destroying screen in creative", t);
                    return;
                }
                
            } else {
                // Survival mode: always cancel destruction of screens
                cir.setReturnValue(false);
                return;
            }
        }
        
        // If not a screen, check if it's another type of BetterTiles structure
        if (context == null || context.parent == null || !context.parent.isStructure()) {
            return;
        }

        // This path is reached only when isScreenParent said no. The structure can still be a
        // BetterTilesScreen, so it gets the same creative/survival split.
        try {
            LittleStructure structure = context.parent.getStructure();
            
            if (structure instanceof BetterTilesScreen) {
                BetterTilesScreen screen = (BetterTilesScreen) structure;
                
                if (isCreative) {
                    // Creative: destroy the whole screen
                    screen.tileDestroyed();
                    cir.setReturnValue(true);
                    return;
                } else {
                    // Survival: cancel destruction for screens
                    cir.setReturnValue(false);
                    return;
                }
            }
            
            // Check if the structure is unbreakable
            if (structure instanceof IUnbreakableStructure) {
                IUnbreakableStructure unbreakable = (IUnbreakableStructure) structure;
                // Only a structure that reports itself unbreakable is guarded. Creative players
                // fall through to the normal destroy, and everyone else gets false.
                if (unbreakable.bettertiles$isUnbreakable()) {
                    if (isCreative) {
                        // Creative players may break unbreakable structures
                        return;
                    }
                    cir.setReturnValue(false);
                    return;
                }
            }
        } catch (Throwable e) {
            // If the structure cannot be resolved, the normal destroy runs unchanged.
            return;
        }
    }

    /**
     * True for LittleTiles tools, saws and DisplayToolItem; false for a null or empty stack.
     */
    private static boolean bettertiles$isLittleTool(ItemStack stack) {
        if (stack == null || stack.isEmpty())
            return false;
        // Check for explicit LittleTiles tool interface
        if (stack.getItem() instanceof ILittleTool)
            return true;
        // Check for LittleTiles saw item
        if ((Object) stack.getItem() instanceof ItemLittleSaw)
            return true;
        // Check for our custom DisplayToolItem
        if (stack.getItem() instanceof DisplayToolItem)
            return true;

        return false;
    }
}
