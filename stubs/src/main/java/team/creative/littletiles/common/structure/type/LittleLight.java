// Stand-in for LittleTiles' LittleLight: a structure that lights while its output is on.
package team.creative.littletiles.common.structure.type;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import team.creative.littletiles.common.block.little.tile.parent.IStructureParentCollection;
import team.creative.littletiles.common.structure.LittleStructure;
import team.creative.littletiles.common.structure.LittleStructureType;
import team.creative.littletiles.common.structure.signal.output.InternalSignalOutput;

public class LittleLight extends LittleStructure {
    private final InternalSignalOutput enabled = new InternalSignalOutput(1);

    public LittleLight(LittleStructureType type, IStructureParentCollection mainBlock) {
        super(type, mainBlock);
    }

    public InternalSignalOutput getOutput(int index) {
        return enabled;
    }

    /**
     * Nothing is read or written here, unlike LittleTiles, whose light keeps its settings in this
     * tag.
     */
    @Override
    protected void loadExtra(CompoundTag nbt, HolderLookup.Provider provider) {}

    @Override
    protected void saveExtra(CompoundTag nbt, HolderLookup.Provider provider) {}
}
