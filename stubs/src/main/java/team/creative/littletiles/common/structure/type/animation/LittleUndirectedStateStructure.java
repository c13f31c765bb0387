// Stand-in for LittleTiles' LittleUndirectedStateStructure: a state structure that toggles between its states.
package team.creative.littletiles.common.structure.type.animation;

import team.creative.littletiles.common.block.little.tile.parent.IStructureParentCollection;
import team.creative.littletiles.common.structure.LittleStructureType;

public abstract class LittleUndirectedStateStructure extends LittleStateStructure {
    public LittleUndirectedStateStructure(LittleStructureType type, IStructureParentCollection mainBlock) {
        super(type, mainBlock);
    }
}
