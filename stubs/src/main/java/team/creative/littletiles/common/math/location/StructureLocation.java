// Stand-in for LittleTiles' StructureLocation: where a structure is (main block and index), written to NBT for
// packets and found again in a level.
package team.creative.littletiles.common.math.location;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import team.creative.littletiles.common.block.entity.BETiles;
import team.creative.littletiles.common.structure.LittleStructure;

public class StructureLocation {
    public final BlockPos pos;
    public final int index;

    public StructureLocation(LittleStructure structure) {
        this.pos = structure.getStructurePos();
        this.index = structure.getIndex();
    }

    public StructureLocation(CompoundTag nbt) {
        this.pos = BlockPos.of(nbt.getLong("pos"));
        this.index = nbt.getInt("index");
    }

    public CompoundTag write(CompoundTag nbt) {
        nbt.putLong("pos", pos.asLong());
        nbt.putInt("index", index);
        return nbt;
    }

    public LittleStructure find(Level level) {
        return level.getBlockEntity(pos) instanceof BETiles be && be.getStructure(index) != null ? be.getStructure(index).getStructure() : null;
    }
}
