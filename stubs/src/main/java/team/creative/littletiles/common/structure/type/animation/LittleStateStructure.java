// Stand-in for LittleTiles' LittleStateStructure: a structure that moves between states (doors).
package team.creative.littletiles.common.structure.type.animation;

import team.creative.littletiles.common.block.little.tile.parent.IStructureParentCollection;
import team.creative.littletiles.common.structure.LittleStructure;
import team.creative.littletiles.common.structure.LittleStructureType;

public abstract class LittleStateStructure extends LittleStructure {
    public LittleStateStructure(LittleStructureType type, IStructureParentCollection mainBlock) {
        super(type, mainBlock);
    }

    /** Whether it is moving from one state to another (never in the stand-in). */
    public boolean isChanging() {
        return false;
    }
}
