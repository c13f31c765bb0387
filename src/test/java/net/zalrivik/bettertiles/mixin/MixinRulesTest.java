/*
 * Checks the plain code the mixins call, with no game running: LightColorType lookup by id and by
 * RGB, the lit block state of each colour, flag stripping through a group tree, and
 * TransformableBoxVoxelizer splitting a tilted box into axis-aligned slices. The voxelizer tests
 * build an 8-corner box on grid 16 through the voxelize helper and check how many slices come out
 * and where each slice ends.
 */
package net.zalrivik.bettertiles.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.zalrivik.bettertiles.api.IHiddenStructure;
import net.zalrivik.bettertiles.api.IUnbreakableStructure;
import net.zalrivik.bettertiles.api.LightColorType;
import net.zalrivik.bettertiles.physics.TransformableBoxVoxelizer;
import team.creative.creativecore.common.util.math.box.ABB;
import team.creative.creativecore.common.util.math.vec.Vec3f;
import team.creative.littletiles.common.block.little.tile.group.LittleGroup;
import team.creative.littletiles.common.grid.LittleGrid;
import team.creative.littletiles.common.math.box.LittleBox;
import team.creative.littletiles.common.math.box.LittleTransformableBox;

/** The plain code the mixins call: light colours, the structure flags and the voxelizer of tilted boxes. */
class MixinRulesTest {
    @Test
    void colourIdsMatchIgnoringCaseThenAliasesElseDefault() {
        // Ids match ignoring case, and other names act as aliases for a colour.
        assertEquals(LightColorType.LIGHT_BLUE, LightColorType.byId("Light_Blue"));
        assertEquals(LightColorType.SOUL_AQUA, LightColorType.byId("electric_cyan"));
        assertEquals(LightColorType.WARM_LANTERN, LightColorType.byId("FIRE_ORANGE"));
        assertEquals(LightColorType.DEFAULT, LightColorType.byId("plaid"));
        // Both an unknown name and null fall back to DEFAULT rather than throwing.
        assertEquals(LightColorType.DEFAULT, LightColorType.byId(null));
    }

    @Test
    void rgbGivesTheNearestColourOtherThanDefaultAndTheFirstOnTies() {
        assertEquals(LightColorType.RED, LightColorType.byRgb(250, 70, 60));
        assertEquals(LightColorType.RED, LightColorType.byRgb(255, 64, 64));
        assertEquals(LightColorType.WARM_LANTERN, LightColorType.byRgb(255, 212, 170));
    }

    @Test
    void colourStatesAreTheLitLightBlocksAndDefaultHasNone() {
        assertEquals(Blocks.RED_CANDLE, LightColorType.RED.getState().getBlock());
        assertTrue(LightColorType.RED.getState().getValue(CandleBlock.LIT));
        // DEFAULT has no block state, so a caller of getState must handle null.
        assertNull(LightColorType.DEFAULT.getState());
    }

    @Test
    void flagsAreStrippedFromAGroupAndAllItsDescendants() {
        // The grandchild holds both flags and the child has a null tag, so stripping has to pass
        // through the child to reach the grandchild.
        LittleGroup grandchild = new LittleGroup(flags(), null);
        LittleGroup child = new LittleGroup(null, List.of(grandchild));
        LittleGroup root = new LittleGroup(flags(), List.of(child));
        IHiddenStructure.stripHidden(root);
        assertFalse(root.getStructureTag().contains("hidden"));
        assertFalse(grandchild.getStructureTag().contains("hidden"));
        // stripHidden removes only hidden and leaves unbreakable in place.
        assertTrue(grandchild.getStructureTag().contains("unbreakable"));
        IUnbreakableStructure.stripUnbreakable(root);
        // A null group is accepted without an exception.
        IUnbreakableStructure.stripUnbreakable(null);
        // The tag is left empty but still present.
        assertTrue(grandchild.getStructureTag().getAllKeys().isEmpty());
    }

    private static CompoundTag flags() {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("hidden", true);
        tag.putBoolean("unbreakable", true);
        return tag;
    }

    /** A block-wide box, flat at the bottom, its top at these heights (grid 16) at the four footprint corners. */
    private static List<ABB> voxelize(float minXminZ, float minXmaxZ, float maxXminZ, float maxXmaxZ) {
        // Corner i has x 16 for i < 4, z 16 for odd i, and its top height when i % 4 < 2; index i
        // / 4 * 2 + i % 2 takes top[0] for i 0, top[1] for 1, top[2] for 4 and top[3] for 5, and
        // the other four corners lie at y 0.
        float[] top = {maxXminZ, maxXmaxZ, minXminZ, minXmaxZ};
        Vec3f[] corners = new Vec3f[8];
        for (int i = 0; i < 8; i++) corners[i] = new Vec3f(i < 4 ? 16 : 0, i % 4 < 2 ? top[i / 4 * 2 + i % 2] : 0, i % 2 == 1 ? 16 : 0);
        List<ABB> boxes = new ArrayList<>();
        TransformableBoxVoxelizer.voxelize(new LittleTransformableBox(new LittleBox(0, 0, 0, 16, 8, 16), corners), LittleGrid.get(16), boxes);
        return boxes;
    }

    @Test
    void aRampAlongXIsSlicedEveryTileEachSliceReachingItsHigherEnd() {
        // The height is 4 at minX and 8 at maxX. Slice i is one tile wide and its top is the
        // height at its right edge, 4 + (i + 1) / 4 tiles: for example 4.25/16 for i = 0 and 8/16
        // for i = 15.
        List<ABB> boxes = voxelize(4, 4, 8, 8);
        assertEquals(16, boxes.size());
        for (int i = 0; i < 16; i++) {
            ABB box = boxes.get(i);
            assertEquals(i / 16.0, box.minX, 1e-6);
            assertEquals((i + 1) / 16.0, box.maxX, 1e-6);
            assertEquals(0, box.minY, 1e-6);
            assertEquals((4 + (i + 1) / 4.0) / 16, box.maxY, 1e-5);
            assertEquals(1, box.maxZ - box.minZ, 1e-6);
        }
    }

    @Test
    void aRampAlongZIsSlicedAlongZAndATiltOnBothAxesOnAnEightByEightGrid() {
        // The height is 8 at minZ and 4 at maxZ, so the first slice reaches 8/16 = 0.5 and spans
        // the full width in x.
        List<ABB> alongZ = voxelize(8, 4, 8, 4);
        assertEquals(16, alongZ.size());
        assertEquals(0.5, alongZ.get(0).maxY, 1e-6);
        assertEquals(1, alongZ.get(0).maxX - alongZ.get(0).minX, 1e-6);
        // A tilt on both axes is cut into an 8 by 8 grid of columns, giving 64 boxes.
        assertEquals(64, voxelize(2, 5, 5, 8).size());
    }

    @Test
    void aBoxWithoutVolumeStaysOneBox() {
        List<ABB> boxes = new ArrayList<>();
        Vec3f[] corners = new Vec3f[8];
        for (int i = 0; i < 8; i++) corners[i] = new Vec3f(0, 0, 0);
        // All corners lie at the origin and the base box has zero height, so the box has no
        // volume.
        TransformableBoxVoxelizer.voxelize(new LittleTransformableBox(new LittleBox(0, 0, 0, 16, 0, 16), corners), LittleGrid.get(16), boxes);
        assertEquals(1, boxes.size());
        // The single box keeps the base box's extent, 16/16 = 1 in x.
        assertEquals(1, boxes.get(0).maxX, 1e-6);
    }
}
