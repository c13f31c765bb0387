// Stand-in for LittleTiles' StructureParentCollection: a structure's tiles in a block entity, the main block
// holding the structure itself.
package team.creative.littletiles.common.block.little.tile.parent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import team.creative.littletiles.common.block.entity.BETiles;
import team.creative.littletiles.common.block.little.tile.LittleTile;
import team.creative.littletiles.common.grid.LittleGrid;
import team.creative.littletiles.common.structure.LittleStructure;

public class StructureParentCollection implements IStructureParentCollection {
    private final BETiles be;
    private final int index;
    public LittleStructure structure;
    public LittleGrid grid = LittleGrid.get(16);
    public final List<LittleTile> tiles = new ArrayList<>();

    public StructureParentCollection(BETiles be, int index) {
        this.be = be;
        this.index = index;
    }

    @Override
    public boolean isStructure() {
        return true;
    }

    @Override
    public LittleStructure getStructure() {
        return structure;
    }

    @Override
    public BETiles getBE() {
        return be;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public LittleGrid getGrid() {
        return grid;
    }

    @Override
    public Iterator<LittleTile> iterator() {
        return tiles.iterator();
    }

    public BlockPos getStructurePosition() {
        return be.getBlockPos();
    }
}
