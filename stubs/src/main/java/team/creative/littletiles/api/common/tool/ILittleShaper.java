// Stand-in for LittleTiles' ILittleShaper: a tool that selects a shape of tiles.
package team.creative.littletiles.api.common.tool;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import team.creative.littletiles.client.tool.shaper.ShapeSelection;
import team.creative.littletiles.common.math.box.collection.LittleBoxes;
import team.creative.littletiles.common.placement.PreviewMode;
import team.creative.littletiles.common.placement.shape.LittleShape;

public interface ILittleShaper extends ILittleTool {
    boolean hasShape(Player player, ItemStack stack);

    LittleShape defaultShape();

    boolean selectLeftClick(Player player, ItemStack stack);

    PreviewMode previewMode(Player player, ItemStack stack);

    boolean previewInside(Player player, ItemStack stack);

    void shapeFinished(Level level, Player player, ItemStack stack, ShapeSelection selection, LittleBoxes boxes);
}
