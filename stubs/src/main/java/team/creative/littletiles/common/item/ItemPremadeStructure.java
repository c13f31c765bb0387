// Stand-in for LittleTiles' premade item: the item of one premade structure type.
package team.creative.littletiles.common.item;

import net.minecraft.world.item.Item;
import team.creative.littletiles.common.structure.type.premade.LittleStructurePremade.LittleStructureTypePremade;

public class ItemPremadeStructure extends Item {
    public final LittleStructureTypePremade type;

    public ItemPremadeStructure(LittleStructureTypePremade type) {
        super(new Item.Properties());
        this.type = type;
    }
}
