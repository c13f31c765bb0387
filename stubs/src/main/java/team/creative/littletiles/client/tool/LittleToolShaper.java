// Stand-in for LittleTiles' LittleToolShaper: the client tool of a shaper item (drag-box selection); a finished drag
// goes to the item's shapeFinished with the box between its two corners.
package team.creative.littletiles.client.tool;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import team.creative.littletiles.api.common.tool.ILittleShaper;
import team.creative.littletiles.client.tool.shaper.ShapeSelection;
import team.creative.littletiles.common.math.box.LittleBox;
import team.creative.littletiles.common.math.box.collection.LittleBoxes;

public class LittleToolShaper extends LittleTool {
    public LittleToolShaper(ItemStack stack) {
        super(stack);
    }

    /** The player dragged from the selection's first position to its last. */
    public void drag(Level level, Player player, ShapeSelection selection) {
        LittleBox a = selection.getFirst().getRelative(selection.pos, selection.grid);
        LittleBox b = selection.getLast().getRelative(selection.pos, selection.grid);
        LittleBoxes boxes = new LittleBoxes(selection.grid);
        boxes.add(new LittleBox(Math.min(a.minX, b.minX), Math.min(a.minY, b.minY), Math.min(a.minZ, b.minZ),
            Math.max(a.maxX, b.maxX), Math.max(a.maxY, b.maxY), Math.max(a.maxZ, b.maxZ)));
        ((ILittleShaper) stack.getItem()).shapeFinished(level, player, stack, selection, boxes);
    }
}
