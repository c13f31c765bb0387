/*
 * Keeps BetterTilesScreen structures out of a LittleTiles selection unless they lie entirely
 * inside it. The scanLevel and addBoxes hooks record the level and grow a running union box of
 * every region added to the builder. At the start of build, that box is used to drop standalone
 * screens and nested child screen groups that stick out, gather their bounds, scan the blocks
 * inside the box for more partial screens, and then delete preview tiles that touch any gathered
 * bound. The level and union live on the builder instance and build does not clear them, so
 * regions added before build all count toward the box.
 */
package net.zalrivik.bettertiles.mixin;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.zalrivik.bettertiles.structure.screen.BetterTilesScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import team.creative.littletiles.common.block.entity.BETiles;
import team.creative.littletiles.common.block.little.tile.LittleTile;
import team.creative.littletiles.common.block.little.tile.collection.LittleCollection;
import team.creative.littletiles.common.block.little.tile.group.LittleGroup;
import team.creative.littletiles.common.grid.LittleGrid;
import team.creative.littletiles.common.math.box.LittleBox;
import team.creative.littletiles.common.math.box.LittleBoxAbsolute;
import team.creative.littletiles.common.math.box.collection.LittleBoxes;
import team.creative.littletiles.common.placement.selection.SelectionBuilder;
import team.creative.littletiles.common.structure.LittleStructure;
import team.creative.littletiles.common.structure.connection.children.ChildrenList;
import team.creative.littletiles.common.structure.connection.children.StructureChildConnection;

/**
 * Excludes BetterTilesScreen structures from a selection when the screen is not fully contained within
 * the selection AABB. Also removes LittleTiles overlapping those excluded regions from the preview group
 * via reflection.
 */
@Mixin(value = SelectionBuilder.class, remap = false)
public abstract class SelectionBuilderMixin {

    /**
     * Read in step with children: index i of this list is paired with index i of children.
     */
    @Shadow
    private List<LittleStructure> structures;

    @Shadow
    private List<LittleGroup> children;

    /**
     * The preview group whose tiles are trimmed in step 3; pos is the origin its tile coordinates
     * are relative to.
     */
    @Shadow
    private LittleGroup previews;

    @Shadow
    private BlockPos pos;

    /**
     * Overwritten on every scan or add call; only a Level here enables the block scan in build.
     */
    @Unique
    private LevelAccessor bettertiles$level;

    /**
     * Null until the first region is recorded; after that it only grows, as the union of every
     * region added.
     */
    @Unique
    private AABB bettertiles$selectionAABB;

    /** Capture level and selection AABB from scanLevel. */
    @Inject(method = "scanLevel(Lnet/minecraft/world/level/LevelAccessor;IIIIIILteam/creative/littletiles/common/math/box/LittleBoxAbsolute;)V",
        at = @At("HEAD"))
    private void bettertiles$onScanLevel(LevelAccessor level, int minX, int minY, int minZ, int maxX, int maxY,
        int maxZ, LittleBoxAbsolute absBox, CallbackInfo ci) {
        bettertiles$level = level;
        // With a little-grid box the exact box is used; otherwise the ints are inclusive block
        // coordinates, so the max side gets +1, e.g. minX 0 and maxX 2 become 0 to 3, three blocks
        // wide.
        AABB box;
        if (absBox != null)
            box = absBox.toAABB();
        else
            box = new AABB(minX, minY, minZ, maxX + 1, maxY + 1, maxZ + 1);
        bettertiles$selectionAABB = bettertiles$union(bettertiles$selectionAABB, box);
    }

    /** Capture level and selection AABB from addBoxes. */
    @Inject(method = "addBoxes", at = @At("HEAD"))
    private void bettertiles$onAddBoxes(LevelAccessor level, BlockPos pos, LittleBoxes boxes, CallbackInfo ci) {
        bettertiles$level = level;
        // Null boxes still record the level but leave the box unchanged.
        if (boxes == null)
            return;
        // If the surrounding box cannot be computed, the error is ignored and the selection box
        // keeps its previous value.
        try {
            AABB box = boxes.getSurroundingBox().getBB(boxes.getGrid(), pos);
            bettertiles$selectionAABB = bettertiles$union(bettertiles$selectionAABB, box);
        } catch (Throwable ignored) {
        }
    }

    @Inject(method = "build", at = @At("HEAD"))
    private void bettertiles$onBuild(CallbackInfoReturnable<LittleGroup> cir) {
        // Without a recorded region, build runs unchanged.
        if (bettertiles$selectionAABB == null)
            return;

        List<AABB> excludedScreenAABBs = new ArrayList<>();

        // 1. Remove screen structures (and their groups) outside the selection from the standalone structure list.
        // Also prune child screens from non-screen parent structures.
        if (structures != null && children != null) {
            // Iterates backwards so removing index i does not shift entries not yet visited, and
            // children loses the same index to keep both lists aligned.
            for (int i = structures.size() - 1; i >= 0; i--) {
                LittleStructure struct = structures.get(i);
                if (struct instanceof BetterTilesScreen screen) {
                    AABB screenAABB = bettertiles$getScreenAABB(screen);
                    // A screen whose bounds cannot be computed (null) is kept.
                    if (screenAABB != null && !bettertiles$isCompletelyContained(screenAABB, bettertiles$selectionAABB)) {
                        structures.remove(i);
                        // Guards against children being shorter than structures; then only the
                        // structure is removed.
                        if (i < children.size())
                            children.remove(i);
                        excludedScreenAABBs.add(screenAABB);
                    }
                } else if (i < children.size()) {
                    // The selected parent structure might have child screens
                    LittleGroup previewGroup = children.get(i);
                    bettertiles$pruneChildScreens(struct, previewGroup, bettertiles$selectionAABB, excludedScreenAABBs);
                }
            }
        }

        // 2. Scan grid blocks inside the selection for child screens that are not fully contained
        if (bettertiles$level instanceof Level lvl) {
            // Min corners are floored and max corners ceiled, and the loops below include both
            // ends, e.g. a box from 0.5 to 3.0 on x visits x = 0, 1, 2, 3.
            int minBX = Mth.floor(bettertiles$selectionAABB.minX);
            int minBY = Mth.floor(bettertiles$selectionAABB.minY);
            int minBZ = Mth.floor(bettertiles$selectionAABB.minZ);
            int maxBX = Mth.ceil(bettertiles$selectionAABB.maxX);
            int maxBY = Mth.ceil(bettertiles$selectionAABB.maxY);
            int maxBZ = Mth.ceil(bettertiles$selectionAABB.maxZ);

            BlockPos.MutableBlockPos mpos = new BlockPos.MutableBlockPos();
            for (int x = minBX; x <= maxBX; x++) {
                for (int y = minBY; y <= maxBY; y++) {
                    for (int z = minBZ; z <= maxBZ; z++) {
                        mpos.set(x, y, z);
                        // Only BETiles block entities hold structures; other blocks are skipped.
                        BlockEntity be = lvl.getBlockEntity(mpos);
                        if (be instanceof BETiles tiles) {
                            for (LittleStructure s : tiles.loadedStructures()) {
                                if (s instanceof BetterTilesScreen screen) {
                                    AABB screenAABB = bettertiles$getScreenAABB(screen);
                                    if (screenAABB != null && !bettertiles$isCompletelyContained(screenAABB, bettertiles$selectionAABB)) {
                                        // Compares by AABB equality because the same screen can be
                                        // found from several blocks or may already have been added
                                        // in step 1.
                                        boolean exists = false;
                                        for (AABB existing : excludedScreenAABBs) {
                                            if (existing.equals(screenAABB)) {
                                                exists = true;
                                                break;
                                            }
                                        }
                                        if (!exists)
                                            excludedScreenAABBs.add(screenAABB);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // 3. Remove LittleTiles from the preview group that overlap any excluded screen regions
        if (!excludedScreenAABBs.isEmpty() && previews != null && !previews.isEmpty() && pos != null) {
            bettertiles$removeTilesInAABBs(previews, pos, excludedScreenAABBs);
        }
    }

    @Unique
    private static AABB bettertiles$union(AABB a, AABB b) {
        if (a == null) return b;
        if (b == null) return a;
        return new AABB(Math.min(a.minX, b.minX), Math.min(a.minY, b.minY), Math.min(a.minZ, b.minZ),
            Math.max(a.maxX, b.maxX), Math.max(a.maxY, b.maxY), Math.max(a.maxZ, b.maxZ));
    }

    @Unique
    private static AABB bettertiles$getScreenAABB(BetterTilesScreen screen) {
        if (screen == null) return null;
        try {
            // Any throwable yields null, which the callers treat as "keep this screen".
            return screen.getSurroundingBox().getAABB();
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Unique
    private static boolean bettertiles$isCompletelyContained(AABB inner, AABB outer) {
        if (inner == null || outer == null)
            return false;
        // Lets the inner box stick out by up to 0.0001 on each side to absorb floating error: an
        // outer max of 3.0 still contains an inner max of 3.00005.
        double eps = 0.0001;
        return outer.minX <= inner.minX + eps
            && outer.minY <= inner.minY + eps
            && outer.minZ <= inner.minZ + eps
            && outer.maxX >= inner.maxX - eps
            && outer.maxY >= inner.maxY - eps
            && outer.maxZ >= inner.maxZ - eps;
    }

    /**
     * Walk parent-child relationships to find and remove child BetterTilesScreen groups
     * that are not completely contained inside the selection AABB.
     */
    @Unique
    private void bettertiles$pruneChildScreens(LittleStructure parentStruct, LittleGroup parentGroup, AABB selectionAABB, List<AABB> excludedScreenAABBs) {
        // Returns without changes when there is no structure to match against or the group has no
        // children.
        if (parentStruct == null || parentGroup == null || !parentGroup.hasChildren())
            return;

        List<LittleGroup> keptChildren = new ArrayList<>();
        // Child groups follow the order of the parent's child connections
        Iterator<? extends StructureChildConnection> conns = parentStruct.children.children().iterator();

        for (LittleGroup childGroup : parentGroup.children.children()) {
            boolean exclude = false;
            LittleStructure s = null;
            try {
                if (conns.hasNext())
                    s = conns.next().getStructure();
            } catch (Throwable ignored) {
            }
            // A child is excluded only when its tag id is "screen" and its matched live structure
            // is a BetterTilesScreen that sticks out; if either test fails, the group is kept.
            if (childGroup.getStructureTag() != null && "screen".equals(childGroup.getStructureTag().getString("id"))) {
                // Check whether the matching child screen lies outside the selection
                if (s instanceof BetterTilesScreen screen) {
                    AABB screenAABB = bettertiles$getScreenAABB(screen);
                    if (screenAABB != null && !bettertiles$isCompletelyContained(screenAABB, selectionAABB)) {
                        exclude = true;
                        excludedScreenAABBs.add(screenAABB);
                    }
                }
            }

            // Kept children are recursed with their matched structure, so screens nested at any
            // depth are pruned.
            if (!exclude) {
                // Recursively process this child group
                bettertiles$pruneChildScreens(s, childGroup, selectionAABB, excludedScreenAABBs);
                keptChildren.add(childGroup);
            }
        }

        // Apply the cleaned children list back to the LittleGroup via reflection
        try {
            // Replaces the children list through reflection. A failure leaves the original list,
            // but the excluded bounds are already recorded, so step 3 still removes tiles in those
            // regions.
            Field f = ChildrenList.class.getDeclaredField("children");
            f.setAccessible(true);
            f.set(parentGroup.children, keptChildren);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Removes every LittleTile of the group that has a box overlapping any excluded AABB.
     */
    @Unique
    private void bettertiles$removeTilesInAABBs(LittleGroup group, BlockPos origin, List<AABB> excludedBoxes) {
        // Without a grid, tile boxes cannot be converted, so nothing is removed.
        LittleGrid grid = group.getGrid();
        if (grid == null) return;

        List<LittleTile> toRemove = new ArrayList<>();
        for (LittleTile tile : group) {
            boolean overlaps = false;
            for (LittleBox box : tile) {
                // Converts grid units to world coordinates by dividing by grid.count and adding
                // the origin: with a count of 16, box minX 8 and origin x 10 give 10.5.
                double minX = origin.getX() + (double) box.minX / grid.count;
                double maxX = origin.getX() + (double) box.maxX / grid.count;
                double minY = origin.getY() + (double) box.minY / grid.count;
                double maxY = origin.getY() + (double) box.maxY / grid.count;
                double minZ = origin.getZ() + (double) box.minZ / grid.count;
                double maxZ = origin.getZ() + (double) box.maxZ / grid.count;

                AABB tileAABB = new AABB(minX, minY, minZ, maxX, maxY, maxZ);
                for (AABB ex : excludedBoxes) {
                    if (tileAABB.intersects(ex)) {
                        overlaps = true;
                        break;
                    }
                }
                // One overlapping box is enough to remove the whole tile.
                if (overlaps) break;
            }
            // Tiles are collected first and removed after the loop so the group is not modified
            // while it is being iterated.
            if (overlaps) {
                toRemove.add(tile);
            }
        }

        if (!toRemove.isEmpty()) {
            try {
                // The removal goes through the group's content field by reflection; any failure is
                // ignored and the preview keeps every tile.
                Field contentField = LittleGroup.class.getDeclaredField("content");
                contentField.setAccessible(true);
                Object contentObj = contentField.get(group);
                if (contentObj instanceof LittleCollection coll) {
                    coll.removeAll(toRemove);
                }
            } catch (Throwable ignored) {
            }
        }
    }
}
