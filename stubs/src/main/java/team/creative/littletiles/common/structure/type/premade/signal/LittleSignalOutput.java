// Stand-in for LittleTiles' LittleSignalOutput: a premade structure that drives a signal.
package team.creative.littletiles.common.structure.type.premade.signal;

import java.util.function.BiFunction;

import team.creative.littletiles.common.block.little.tile.parent.IStructureParentCollection;
import team.creative.littletiles.common.structure.LittleStructure;
import team.creative.littletiles.common.structure.attribute.LittleAttributeBuilder;
import team.creative.littletiles.common.structure.type.premade.LittleStructurePremade.LittleStructureTypePremade;

public class LittleSignalOutput extends LittleSignalStructure {
    public LittleSignalOutput(LittleStructureTypeOutput type, IStructureParentCollection mainBlock) {
        super(type, mainBlock, type.bandwidth);
    }

    public static class LittleStructureTypeOutput extends LittleStructureTypePremade {
        public final int bandwidth;

        @SuppressWarnings("rawtypes")
        public <T extends LittleStructure> LittleStructureTypeOutput(String id, Class<T> structureClass, BiFunction factory, LittleAttributeBuilder attribute, String modid, int bandwidth) {
            super(id, structureClass, factory, attribute, modid);
            this.bandwidth = bandwidth;
        }
    }
}
