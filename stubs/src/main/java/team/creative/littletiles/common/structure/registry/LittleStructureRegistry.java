// Stand-in for LittleTiles' LittleStructureRegistry: the structure types by id.
package team.creative.littletiles.common.structure.registry;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

import team.creative.littletiles.common.block.little.tile.parent.IStructureParentCollection;
import team.creative.littletiles.common.structure.LittleStructure;
import team.creative.littletiles.common.structure.LittleStructureType;
import team.creative.littletiles.common.structure.attribute.LittleAttributeBuilder;

public class LittleStructureRegistry {
    private static final Map<String, LittleStructureType> TYPES = new LinkedHashMap<>();

    public static <T extends LittleStructure> LittleStructureType register(String id, Class<T> structureClass, BiFunction<LittleStructureType, IStructureParentCollection, T> factory, LittleAttributeBuilder attribute) {
        return register(new LittleStructureType(id, structureClass, factory, attribute));
    }

    public static LittleStructureType register(LittleStructureType type) {
        TYPES.put(type.id, type);
        return type;
    }

    public static LittleStructureType get(String id) {
        return TYPES.get(id);
    }
}
