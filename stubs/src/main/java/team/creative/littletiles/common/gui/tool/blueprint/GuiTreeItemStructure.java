// Stand-in for LittleTiles' GuiTreeItemStructure: the structure being edited in a GUI, as a group of tiles whose
// structure tag holds its data.
package team.creative.littletiles.common.gui.tool.blueprint;

import net.minecraft.core.HolderLookup;
import team.creative.littletiles.common.block.little.tile.group.LittleGroup;

public class GuiTreeItemStructure {
    public final LittleGroup group;

    public GuiTreeItemStructure(LittleGroup group) {
        this.group = group;
    }

    public HolderLookup.Provider provider() {
        return null;
    }
}
