// Stand-in for NeoForge's DeferredItem: the holder of an item registered through DeferredRegister.Items.
package net.neoforged.neoforge.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class DeferredItem<I extends Item> extends DeferredHolder<Item, I> {
    protected DeferredItem(ResourceLocation id) {
        super(Registries.ITEM, id);
    }
}
