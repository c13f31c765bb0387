// Stand-in for LittleTiles' GuiConfigure: the configure GUI of a tool in an inventory slot.
package team.creative.littletiles.common.gui.tool;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.PatchedDataComponentMap;
import net.minecraft.world.entity.player.Player;
import team.creative.creativecore.common.gui.GuiParent;
import team.creative.creativecore.common.util.inventory.ContainerSlotView;

public abstract class GuiConfigure extends GuiParent {
    public GuiConfigure(String name, int width, int height, ContainerSlotView tool) {
        super(name);
    }

    public abstract void create();

    public abstract boolean saveConfiguration(PatchedDataComponentMap components);

    @Override
    public Player getPlayer() {
        return Minecraft.getInstance().player;
    }
}
