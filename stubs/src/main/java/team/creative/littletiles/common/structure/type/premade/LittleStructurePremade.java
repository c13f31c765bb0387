// Stand-in for LittleTiles' premade structures: the type of a structure that comes ready-made as an item.
package team.creative.littletiles.common.structure.type.premade;

import java.util.function.BiFunction;

import net.minecraft.world.item.ItemStack;
import team.creative.littletiles.common.block.little.tile.group.LittleGroup;
import team.creative.littletiles.common.item.ItemPremadeStructure;
import team.creative.littletiles.common.structure.LittleStructure;
import team.creative.littletiles.common.structure.LittleStructureType;
import team.creative.littletiles.common.structure.attribute.LittleAttributeBuilder;

public class LittleStructurePremade {
    public static class LittleStructureTypePremade extends LittleStructureType {
        @SuppressWarnings("rawtypes")
        public <T extends LittleStructure> LittleStructureTypePremade(String id, Class<T> structureClass, BiFunction factory, LittleAttributeBuilder attribute, String modid) {
            super(id, structureClass, factory, attribute);
        }

        public void setItemTexture() {}

        public int getColor(LittleGroup group) {
            return -1;
        }

        /** The premade item holding this structure. */
        public ItemStack createItemStack() {
            // Makes a new, unregistered item on each call, unlike LittleTiles, which puts this id
            // on its one registered premade item.
            return new ItemStack(new ItemPremadeStructure(this));
        }
    }
}
