// Stand-in for LittleTiles' LittlePremadeRegistry: the premade structure types by id (also structure types).
package team.creative.littletiles.common.structure.registry.premade;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.ItemStack;
import team.creative.littletiles.common.structure.registry.LittleStructureRegistry;
import team.creative.littletiles.common.structure.type.premade.LittleStructurePremade.LittleStructureTypePremade;

public class LittlePremadeRegistry {
    private static final Map<String, LittleStructureTypePremade> TYPES = new LinkedHashMap<>();

    public static LittleStructureTypePremade register(LittleStructureTypePremade type) {
        TYPES.put(type.id, type);
        LittleStructureRegistry.register(type);
        return type;
    }

    public static LittleStructureTypePremade get(String id) {
        return TYPES.get(id);
    }

    /** The premade item of that id, or an empty stack for an unknown id. */
    public static ItemStack tryCreateStack(String id) {
        LittleStructureTypePremade type = get(id);
        return type != null ? type.createItemStack() : ItemStack.EMPTY;
    }
}
