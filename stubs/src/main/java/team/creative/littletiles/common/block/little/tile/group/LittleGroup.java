// Stand-in for LittleTiles' LittleGroup: tiles with the structure data they form (an item's or a blueprint's).
package team.creative.littletiles.common.block.little.tile.group;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import team.creative.littletiles.common.block.little.element.LittleElement;
import team.creative.littletiles.common.block.little.tile.LittleTile;
import team.creative.littletiles.common.grid.LittleGrid;
import team.creative.littletiles.common.math.box.LittleBox;
import team.creative.littletiles.common.structure.connection.children.ChildrenList;

public class LittleGroup implements Iterable<LittleTile> {
    private final CompoundTag structure;
    public final Children children = new Children();
    private final List<LittleTile> tiles = new ArrayList<>();
    private LittleGrid grid = LittleGrid.get(16);

    public LittleGroup(CompoundTag structure, List<LittleGroup> children) {
        this.structure = structure;
        if (children != null) this.children.all().addAll(children);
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

    public boolean hasChildren() {
        return !children.all().isEmpty();
    }

    public boolean isEmpty() {
        return tiles.isEmpty();
    }

    @Override
    public Iterator<LittleTile> iterator() {
        return tiles.iterator();
    }

    /** Its structure tag and its children (tiles are not kept in the stand-in's item data). */
    public static CompoundTag save(LittleGroup group) {
        CompoundTag nbt = new CompoundTag();
        if (group.structure != null) nbt.put("structure", group.structure);
        ListTag children = new ListTag();
        for (LittleGroup child : group.children.all()) children.add(save(child));
        nbt.put("children", children);
        return nbt;
    }

    public static LittleGroup load(CompoundTag nbt) {
        List<LittleGroup> children = new ArrayList<>();
        for (Tag child : nbt.getList("children", Tag.TAG_COMPOUND)) children.add(load((CompoundTag) child));
        return new LittleGroup(nbt.contains("structure") ? nbt.getCompound("structure") : null, children);
    }

    public static class Children extends ChildrenList<LittleGroup> {
        public List<LittleGroup> all() {
            return children();
        }
    }
}
