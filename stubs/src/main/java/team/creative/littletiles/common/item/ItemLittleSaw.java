// Stand-in for LittleTiles' ItemLittleSaw: the saw that shrinks and grows tiles.
package team.creative.littletiles.common.item;

import net.minecraft.world.item.Item;

public class ItemLittleSaw extends Item {
    public ItemLittleSaw(Properties properties) {
        super(properties);
    }
}
