// Stand-in for the part LittleTiles' signal inputs and outputs share: the signal state, colour and faces.
package team.creative.littletiles.common.structure.type.premade.signal;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import team.creative.creativecore.common.util.math.base.Facing;
import team.creative.littletiles.common.block.little.tile.parent.IStructureParentCollection;
import team.creative.littletiles.common.structure.LittleStructure;
import team.creative.littletiles.common.structure.signal.SignalState;
import team.creative.littletiles.common.structure.signal.component.ISignalStructureBase;
import team.creative.littletiles.common.structure.type.premade.LittleStructurePremade.LittleStructureTypePremade;

public abstract class LittleSignalStructure extends LittleStructure implements ISignalStructureBase {
    private final int bandwidth;
    private SignalState state;
    public int color = -1;
    public Object[] faces = new Object[Facing.values().length];

    public LittleSignalStructure(LittleStructureTypePremade type, IStructureParentCollection mainBlock, int bandwidth) {
        super(type, mainBlock);
        this.bandwidth = bandwidth;
        this.state = SignalState.create(bandwidth);
    }

    @Override
    public int getBandwidth() {
        return bandwidth;
    }

    @Override
    public SignalState getState() {
        return state;
    }

    @Override
    public void overwriteState(SignalState state) {
        this.state = state;
    }

    /** The state changed: the structure is saved. */
    @Override
    public void changed() {
        updateStructure();
    }

    public String info() {
        StringBuilder bits = new StringBuilder();
        for (int i = 0; i < getBandwidth(); i++) bits.append(state.is(i) ? '1' : '0');
        return type.id + " [" + bits + "]";
    }

    @Override
    protected void loadExtra(CompoundTag nbt, HolderLookup.Provider provider) {
        if (nbt.contains("state")) state = state.load(nbt.get("state"));
        if (nbt.contains("color")) color = nbt.getInt("color");
    }

    @Override
    protected void saveExtra(CompoundTag nbt, HolderLookup.Provider provider) {
        nbt.put("state", state.save());
        nbt.putInt("color", color);
    }
}
