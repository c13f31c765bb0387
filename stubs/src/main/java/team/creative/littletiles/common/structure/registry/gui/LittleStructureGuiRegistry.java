// Stand-in for LittleTiles' LittleStructureGuiRegistry: the structure GUIs by structure type.
package team.creative.littletiles.common.structure.registry.gui;

import java.util.HashMap;
import java.util.Map;

import team.creative.littletiles.common.structure.LittleStructureType;

public class LittleStructureGuiRegistry {
    private static final Map<LittleStructureType, LittleStructureGui> BY_TYPE = new HashMap<>();

    public static void registerByType(LittleStructureGui gui) {
        BY_TYPE.put(gui.type, gui);
    }

    public static LittleStructureGui get(LittleStructureType type) {
        return BY_TYPE.get(type);
    }
}
