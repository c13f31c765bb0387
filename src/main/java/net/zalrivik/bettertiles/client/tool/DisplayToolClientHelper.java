/*
 * Turns a two-point selection made with the display tool into a flat screen structure and places
 * it, and also serves the tool, its settings GUI and the channel GUI. shapeFinished merges the
 * first and last selection points into one grid-unit box and moves it to a block origin at its
 * minimum corner. It then picks the box's thinnest axis and the side facing the player's eyes, and
 * cuts a slab one grid unit thick on that side. The slab is tagged as a screen structure and
 * placed through LittleTiles' absolute placement action.
 */
package net.zalrivik.bettertiles.client.tool;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.zalrivik.bettertiles.client.gui.GuiDisplayTool;
import net.zalrivik.bettertiles.client.gui.GuiScreenChannel;
import net.zalrivik.bettertiles.item.IDisplayToolHelper;
import net.zalrivik.bettertiles.structure.screen.BetterTilesScreen;

import team.creative.creativecore.common.util.inventory.ContainerSlotView;
import team.creative.creativecore.common.util.math.base.Facing;
import team.creative.littletiles.client.LittleTilesClient;
import team.creative.littletiles.client.tool.LittleTool;
import team.creative.littletiles.client.tool.shaper.ShapePosition;
import team.creative.littletiles.client.tool.shaper.ShapeSelection;
import team.creative.littletiles.common.action.LittleActionPlace;
import team.creative.littletiles.common.block.little.element.LittleElement;
import team.creative.littletiles.common.block.little.tile.group.LittleGroup;
import team.creative.littletiles.common.block.little.tile.group.LittleGroupAbsolute;
import team.creative.littletiles.common.grid.LittleGrid;
import team.creative.littletiles.common.gui.tool.GuiConfigure;
import team.creative.littletiles.common.math.box.LittleBox;
import team.creative.littletiles.common.math.box.collection.LittleBoxes;
import team.creative.littletiles.common.placement.PlacementPreview;

@OnlyIn(Dist.CLIENT)
public class DisplayToolClientHelper implements IDisplayToolHelper {
    @Override
    public void openChannelGui(BetterTilesScreen screen, Direction hitFace) {
        // A null hit face passes a null facing to the channel GUI.
        Facing f = hitFace != null ? Facing.get(hitFace) : null;
        Minecraft.getInstance().setScreen(new GuiScreenChannel(screen, f));
    }

    @Override
    public LittleTool getTool(ItemStack stack) {
        return new LittleToolDisplayShaper(stack);
    }

    @Override
    public GuiConfigure getConfigure(ContainerSlotView slot) {
        return new GuiDisplayTool(slot);
    }

    @Override
    public void shapeFinished(Level level, Player player, ItemStack stack, ShapeSelection selection, LittleBoxes boxes) {
        if (!level.isClientSide()) return;
        // Points between the first and the last are ignored; a single point is not enough to span
        // a screen.
        if (selection.size() < 2) return;

        ShapePosition p1 = selection.getFirst();
        ShapePosition p2 = selection.getLast();
        BlockPos origin = selection.pos;
        LittleGrid grid = selection.grid;

        // Both boxes are in grid units relative to selection.pos, so offsets can be negative.
        LittleBox b1 = p1.getRelative(origin, grid);
        LittleBox b2 = p2.getRelative(origin, grid);

        int rawMinX = Math.min(b1.minX, b2.minX);
        int rawMaxX = Math.max(b1.maxX, b2.maxX);
        int rawMinY = Math.min(b1.minY, b2.minY);
        int rawMaxY = Math.max(b1.maxY, b2.maxY);
        int rawMinZ = Math.min(b1.minZ, b2.minZ);
        int rawMaxZ = Math.max(b1.maxZ, b2.maxZ);

        // Floor division moves the origin down for negative offsets: with grid 16, rawMinX -5
        // gives floor(-0.3125) = -1, while integer division would give 0.
        int minBlockX = origin.getX() + (int) Math.floor((double) rawMinX / grid.count);
        int minBlockY = origin.getY() + (int) Math.floor((double) rawMinY / grid.count);
        int minBlockZ = origin.getZ() + (int) Math.floor((double) rawMinZ / grid.count);
        BlockPos canonicalOrigin = new BlockPos(minBlockX, minBlockY, minBlockZ);

        // Moving the origin down by whole blocks means adding that many grid units to each
        // coordinate: continuing the example, offsetX = 16, so minX becomes 11 and every
        // coordinate is zero or more relative to canonicalOrigin.
        int offsetX = (origin.getX() - minBlockX) * grid.count;
        int offsetY = (origin.getY() - minBlockY) * grid.count;
        int offsetZ = (origin.getZ() - minBlockZ) * grid.count;

        int minX = rawMinX + offsetX;
        int maxX = rawMaxX + offsetX;
        int minY = rawMinY + offsetY;
        int maxY = rawMaxY + offsetY;
        int minZ = rawMinZ + offsetZ;
        int maxZ = rawMaxZ + offsetZ;

        // 决定放置面
        Vec3 eyePos = player.getEyePosition();
        // The thinnest axis becomes the screen's normal; on ties Y wins first, then Z over X.
        int deltaX = maxX - minX;
        int deltaY = maxY - minY;
        int deltaZ = maxZ - minZ;
        Facing facing;
        if (deltaY <= deltaX && deltaY <= deltaZ) {
            // (minY+maxY)/(2*grid) is the box centre in blocks: with grid 16, minY 0, maxY 2 and
            // origin Y 64 it is 64.0625, and an eye at or above that faces UP.
            double worldY = (double) canonicalOrigin.getY() + (double)(minY + maxY) / (2.0 * grid.count);
            facing = eyePos.y >= worldY ? Facing.UP : Facing.DOWN;
        } else if (deltaZ <= deltaX) {
            double worldZ = (double) canonicalOrigin.getZ() + (double)(minZ + maxZ) / (2.0 * grid.count);
            facing = eyePos.z >= worldZ ? Facing.SOUTH : Facing.NORTH;
        } else {
            double worldX = (double) canonicalOrigin.getX() + (double)(minX + maxX) / (2.0 * grid.count);
            facing = eyePos.x >= worldX ? Facing.EAST : Facing.WEST;
        }

        LittleBox screenBox;
        // The slab sits on the side the player looks from: the top unit for UP, the bottom unit
        // for DOWN, and likewise on the other axes.
        if (facing == Facing.UP) {
            int targetMaxY = maxY;
            int targetMinY = targetMaxY - 1;
            screenBox = new LittleBox(minX, targetMinY, minZ, maxX, targetMaxY, maxZ);
        } else if (facing == Facing.DOWN) {
            int targetMinY = minY;
            int targetMaxY = targetMinY + 1;
            screenBox = new LittleBox(minX, targetMinY, minZ, maxX, targetMaxY, maxZ);
        } else if (facing == Facing.SOUTH) {
            int targetMaxZ = maxZ;
            int targetMinZ = targetMaxZ - 1;
            screenBox = new LittleBox(minX, minY, targetMinZ, maxX, maxY, targetMaxZ);
        } else if (facing == Facing.NORTH) {
            int targetMinZ = minZ;
            int targetMaxZ = targetMinZ + 1;
            screenBox = new LittleBox(minX, minY, targetMinZ, maxX, maxY, targetMaxZ);
        } else if (facing == Facing.EAST) {
            int targetMaxX = maxX;
            int targetMinX = targetMaxX - 1;
            screenBox = new LittleBox(targetMinX, minY, minZ, targetMaxX, maxY, maxZ);
        } else {
            int targetMinX = minX;
            int targetMaxX = targetMinX + 1;
            screenBox = new LittleBox(targetMinX, minY, minZ, targetMaxX, maxY, maxZ);
        }

        // If the selection has no extent on an axis, that side would have max equal to min, so it
        // is widened to one grid unit.
        if (screenBox.maxX <= screenBox.minX) screenBox.maxX = screenBox.minX + 1;
        if (screenBox.maxY <= screenBox.minY) screenBox.maxY = screenBox.minY + 1;
        if (screenBox.maxZ <= screenBox.minZ) screenBox.maxZ = screenBox.minZ + 1;

        CompoundTag structureTag = new CompoundTag();
        structureTag.putString("id", "screen");
        structureTag.putString("channel", "");
        // Facing is stored as its enum ordinal, so reading it back depends on the order of the
        // Facing constants.
        structureTag.putInt("facing", facing.ordinal());
        structureTag.putInt("brightness", 0);
        structureTag.putInt("density", 256);
        structureTag.putDouble("interactionRange", 256.0);

        // The screen's box and grid are stored in the tag as well, in grid units relative to the
        // stored origin.
        structureTag.putInt("boxMinX", screenBox.minX);
        structureTag.putInt("boxMinY", screenBox.minY);
        structureTag.putInt("boxMinZ", screenBox.minZ);
        structureTag.putInt("boxMaxX", screenBox.maxX);
        structureTag.putInt("boxMaxY", screenBox.maxY);
        structureTag.putInt("boxMaxZ", screenBox.maxZ);
        structureTag.putInt("gridCount", grid.count);
        // The stored origin is the same canonicalOrigin used for placement, so the box coordinates
        // in the tag line up with the placed tiles.
        structureTag.putLong("originPos", canonicalOrigin.asLong());
        structureTag.putBoolean("unbreakable", true);

        LittleElement element = new LittleElement(Blocks.BLACK_CONCRETE.defaultBlockState(), 0xFF000000);
        LittleGroup group = new LittleGroup(structureTag, null);
        group.add(grid, element, screenBox);
        LittleGroupAbsolute absGroup = new LittleGroupAbsolute(canonicalOrigin, group);

        // Placement goes ahead only if LittleTiles' interaction check allows it; otherwise nothing
        // is placed and no error is given.
        if (LittleTilesClient.INTERACTION.start(true)) {
            PlacementPreview preview = PlacementPreview.create(level, LittleTilesClient.ACTION_HANDLER.setting.placementMode(), absGroup);
            LittleTilesClient.ACTION_HANDLER.execute(new LittleActionPlace(LittleActionPlace.PlaceAction.ABSOLUTE, preview));
        }
    }
}
