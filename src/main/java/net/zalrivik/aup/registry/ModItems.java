/*
 * Creates the "aup" item register and a plain block item that places the advanced speaker block.
 */
package net.zalrivik.aup.registry;

import net.minecraft.world.item.BlockItem;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {

    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("aup");

    public static final DeferredItem<BlockItem> ADVANCED_SPEAKER =
            ITEMS.registerSimpleBlockItem(ModBlocks.ADVANCED_SPEAKER);
}
