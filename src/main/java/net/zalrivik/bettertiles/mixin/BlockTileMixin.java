package net.zalrivik.bettertiles.mixin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.zalrivik.bettertiles.api.IHiddenStructure;
import net.zalrivik.bettertiles.api.IUnbreakableStructure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import team.creative.creativecore.common.util.math.base.Facing;
import team.creative.creativecore.common.util.math.box.ABB;
import team.creative.creativecore.common.util.math.box.BoxesVoxelShape;
import team.creative.littletiles.LittleTiles;
import team.creative.littletiles.common.block.entity.BETiles;
import team.creative.littletiles.common.block.little.tile.LittleTile;
import team.creative.littletiles.common.block.little.tile.LittleTileContext;
import team.creative.littletiles.common.block.little.tile.parent.IParentCollection;
import team.creative.littletiles.common.block.mc.BlockTile;
import team.creative.littletiles.common.structure.LittleStructure;
import team.creative.littletiles.common.structure.connection.children.StructureChildConnection;
import team.creative.littletiles.common.structure.type.animation.LittleStateStructure;

@Mixin(value = BlockTile.class, remap = false)
public abstract class BlockTileMixin  {

    /**
     * Override the selection shape of hidden structures so the outline
     * follows the boxes of the targeted parent.
     */
    @Inject(method = "getSelectionShape", at = @At("HEAD"), cancellable = true)
    private void bettertiles$onGetSelectionShape(BlockGetter level, BlockPos pos, CallbackInfoReturnable<VoxelShape> cir) {
        // Only active while the LittleTiles highlightStructureBox rendering option is on.
        if (!LittleTiles.CONFIG.rendering.highlightStructureBox) return;
        // The focused tile is resolved from the local client player, so the outline follows what
        // this client is aiming at.
        Player player = Minecraft.getInstance().player;
        if (player == null) return;

        LittleTileContext context = LittleTileContext.selectFocused(level, pos, player);
        if (!context.isComplete() || !context.parent.isStructure()) return;

        try {
            LittleStructure structure = context.parent.getStructure();
            // Only hidden structures get their outline replaced. Every other case keeps the
            // default shape.
            if (!(structure instanceof IHiddenStructure hb) || !hb.bettertiles$isHidden()) return;

            // Don't override shape during structure transitions to avoid animation conflicts
            if (bettertiles$isStructureChanging(structure)) {
                return; // Let default shape handling take over
            }

            // Collect all boxes from the parent the player is targeting.
            List<ABB> boxes = new ArrayList<>();
            // Boxes come only from the targeted parent in this block, not from the whole
            // structure.
            for (LittleTile tile : context.parent) {
                tile.collectBoxes(context.parent, boxes);
            }
            if (!boxes.isEmpty()) {
                // An empty box list returns Shapes.empty(), which draws no outline at all.
                cir.setReturnValue(BoxesVoxelShape.create(boxes));
            } else {
                // Empty = no selection outline, safe to return empty.
                cir.setReturnValue(Shapes.empty());
            }
        } catch (Throwable ignored) {
            // Structure not loaded (lazy) — leave outline alone.
        }
    }

    /**
     * Check if a structure is currently changing (e.g., animation in progress).
     * Returns true if the structure or any of its parents is changing.
     */
    @Unique
    private static boolean bettertiles$isStructureChanging(LittleStructure structure) {
        // Check if it's a state structure that's changing
        if (structure instanceof LittleStateStructure ss && ss.isChanging()) {
            // Walks up the parent chain and stops at the first changing ancestor. A missing
            // parent, or an exception while resolving one, counts as not changing.
            return true;
        }
        
        // Check the parent chain
        try {
            if (!structure.hasParent()) {
                return false;
            }
            
            StructureChildConnection conn = structure.getParent();
            if (conn == null) {
                return false;
            }
            
            LittleStructure parent = conn.getStructure();
            if (parent == null) {
                return false;
            }
            
            // Recursively check parent
            return bettertiles$isStructureChanging(parent);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Prevent mining of unbreakable structures.
     */
    @Inject(method = "getDestroyProgress", at = @At("HEAD"), cancellable = true)
    private void bettertiles$onGetDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos, CallbackInfoReturnable<Float> cir) {
        // Allow creative players to break anything
        if (player == null || player.isCreative()) return;

        // Only the tile being aimed at is checked. Tiles in the same block that are not part of an
        // unbreakable structure keep their normal mining speed.
        LittleTileContext context = LittleTileContext.selectFocused(level, pos, player);
        if (!context.isComplete() || !context.parent.isStructure()) return;

        try {
            // If resolving the structure throws, the original progress is kept.
            LittleStructure structure = context.parent.getStructure();
            if (structure instanceof IUnbreakableStructure usb && usb.bettertiles$isUnbreakable()) {
                cir.setReturnValue(0.0F); // 0 progress means it never breaks
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Prevent explosions from destroying unbreakable structures.
     */
    @Inject(method = "getExplosionResistance", at = @At("RETURN"), cancellable = true)
    private void bettertiles$onGetExplosionResistance(BlockState state, BlockGetter level, BlockPos pos, Explosion explosion, CallbackInfoReturnable<Float> cir) {
        // Unlike mining, this is block-wide: one unbreakable structure anywhere in the block
        // raises resistance to at least 3,600,000. A higher original value is kept.
        BETiles be = loadBE(level, pos);
        if (be == null) return;

        // Check if BE has unbreakable structure
        for (IParentCollection list : be.groups()) {
            try {
                if (list.isStructure()) {
                    LittleStructure structure = list.getStructure();
                    if (structure instanceof IUnbreakableStructure usb && usb.bettertiles$isUnbreakable()) {
                        cir.setReturnValue(Math.max(cir.getReturnValueF(), 3600000.0F)); // High resistance
                        return;
                    }
                }
            } catch (Throwable ignored) {}
        }
    }
    
    @Inject(method = "onBlockExploded", at = @At("HEAD"), cancellable = true)
    private void bettertiles$onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion, CallbackInfo ci) {
        // Cancelling at HEAD leaves the whole block intact, including tiles that are not part of
        // the unbreakable structure.
        BETiles be = loadBE(level, pos);
        if (be == null) return;

        // Check if BE has unbreakable structure
        for (IParentCollection list : be.groups()) {
            try {
                if (list.isStructure()) {
                    LittleStructure structure = list.getStructure();
                    if (structure instanceof IUnbreakableStructure usb && usb.bettertiles$isUnbreakable()) {
                        ci.cancel(); // Stop destruction logic
                        return;
                    }
                }
            } catch (Throwable ignored) {}
        }
    }

    /**
     * The body never runs; Mixin binds this to the target's own loadBE.
     */
    @Shadow public static BETiles loadBE(BlockGetter level, BlockPos pos) { throw new AssertionError(); }

    /**
     * Only hide a neighbor's face if our facing side blocks light and the
     * neighbor renders solid; otherwise keep the face visible.
     */
    @Inject(method = "hidesNeighborFace", at = @At("HEAD"), cancellable = true)
    private void bettertiles$onHidesNeighborFace(BlockGetter level, BlockPos pos, BlockState state, BlockState neighborState, Direction dir, CallbackInfoReturnable<Boolean> cir) {
        // Basic null checks to avoid crashes
        if (level == null || pos == null || neighborState == null || dir == null) {
            // Missing arguments never hide the neighbour's face.
            cir.setReturnValue(false);
            return;
        }
        
        // Try to load the BE
        BETiles be = loadBE(level, pos);
        if (be == null || be.sideCache == null) {
            // With no loaded block entity or side cache, the face is always kept.
            cir.setReturnValue(false);
            return;
        }
        
        // Determine which direction actually points to the neighbor by comparing block types
        Direction actualDirToNeighbor = dir;
        // dir may point away from the neighbour. If the block at pos+dir differs from
        // neighborState's block but the one at pos-dir matches, the opposite side is used. Only
        // blocks are compared, not full states. Example: dir UP, neighbour stone, air above, stone
        // below, so DOWN is used.
        BlockPos neighborPos = pos.relative(dir);
        
        try {
            Block expectedNeighborBlock = neighborState.getBlock();
            Block receivedNeighborBlock = level.getBlockState(neighborPos).getBlock();
            
            if (!receivedNeighborBlock.equals(expectedNeighborBlock)) {
                // The direction is flipped, check the opposite
                Direction oppositeDir = dir.getOpposite();
                BlockPos oppositeNeighborPos = pos.relative(oppositeDir);
                Block oppositeNeighborBlock = level.getBlockState(oppositeNeighborPos).getBlock();
                
                if (oppositeNeighborBlock.equals(expectedNeighborBlock)) {
                    actualDirToNeighbor = oppositeDir;
                    neighborPos = oppositeNeighborPos;
                }
            }
        } catch (Throwable e) {
            // If we can't resolve, fall back to default
        }
        
        // Use the correct direction for side checking
        Facing facing = Facing.get(actualDirToNeighbor);
        // Guards against a direction with no matching Facing.
        if (facing == null) {
            cir.setReturnValue(false);
            return;
        }
        
        // Check if this side of our block blocks light
        BETiles.SideState sideState = be.sideCache.get(facing);
        // A side missing from the cache, or one that lets light through, never hides the
        // neighbour's face.
        if (sideState == null || !sideState.doesBlockLight()) {
            // Side doesn't block light, don't hide face
            cir.setReturnValue(false);
            return;
        }
        
        // Let the neighbor's solidity decide using the correct position
        boolean result = neighborState.isSolidRender(level, neighborPos);
        cir.setReturnValue(result);
    }
    
}
