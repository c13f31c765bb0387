// Stand-in for LittleTiles' LittleGroup: tiles with the structure data they form (an item's or a blueprint's).
package team.creative.littletiles.common.block.little.tile.group;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import team.creative.littletiles.common.block.little.element.LittleElement;
import team.creative.littletiles.common.block.little.tile.LittleTile;
import team.creative.littletiles.common.grid.LittleGrid;
import team.creative.littletiles.common.math.box.LittleBox;

public class LittleGroup {
    private final CompoundTag structure;
    public final Children children = new Children();
    private final List<LittleTile> tiles = new ArrayList<>();
    private LittleGrid grid = LittleGrid.get(16);

    public LittleGroup(CompoundTag structure, List<LittleGroup> children) {
        this.structure = structure;
        if (children != null) this.children.all.addAll(children);
    }

    public CompoundTag getStructureTag() {
        return structure;
    }

    public void add(LittleGrid grid, LittleElement element, LittleBox box) {
        this.grid = grid;
        tiles.add(new LittleTile(element, box));
    }

    public LittleGrid getGrid() {
        return grid;
    }

    public LittleBox getSurroundingBox() {
        LittleBox box = null;
        for (LittleTile tile : tiles) {
            LittleBox b = tile.getBox();
            box = box == null ? new LittleBox(b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ)
                : new LittleBox(Math.min(box.minX, b.minX), Math.min(box.minY, b.minY), Math.min(box.minZ, b.minZ),
                    Math.max(box.maxX, b.maxX), Math.max(box.maxY, b.maxY), Math.max(box.maxZ, b.maxZ));
        }
        return box != null ? box : new LittleBox(0, 0, 0, grid.count, grid.count, grid.count);
    }

    public List<LittleTile> tiles() {
        return tiles;
    }

    public static class Children {
        private final List<LittleGroup> all = new ArrayList<>();

        public List<LittleGroup> all() {
            return all;
        }
    }
}
