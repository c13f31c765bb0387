// Stand-in for LittleTiles' LittleStructureGui: the GUI of a structure type, building its controls.
package team.creative.littletiles.common.structure.registry.gui;

import java.util.function.BiFunction;

import team.creative.littletiles.common.gui.tool.blueprint.GuiTreeItemStructure;
import team.creative.littletiles.common.structure.LittleStructureType;

public class LittleStructureGui {
    public final String id;
    public final LittleStructureType type;
    private final BiFunction<LittleStructureGui, GuiTreeItemStructure, LittleStructureGuiControl> factory;

    public LittleStructureGui(String id, LittleStructureType type, BiFunction<LittleStructureGui, GuiTreeItemStructure, LittleStructureGuiControl> factory) {
        this.id = id;
        this.type = type;
        this.factory = factory;
    }

    public LittleStructureType type() {
        return type;
    }

    public LittleStructureGuiControl create(GuiTreeItemStructure item) {
        return factory.apply(this, item);
    }
}
