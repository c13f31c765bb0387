// Stand-in for Minecraft's BuiltInRegistries: the game's registries, in the order the loader fills them.
package net.minecraft.core.registries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.synchronization.SingletonArgumentInfo;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    /** Every registry below, in declaration order: the order of the loader's RegisterEvents. */
    public static final List<MappedRegistry<?>> REGISTRIES = new ArrayList<>();
    public static final MappedRegistry<Block> BLOCK = add(Registries.BLOCK);
    public static final MappedRegistry<Item> ITEM = add(Registries.ITEM);
    public static final MappedRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(Registries.BLOCK_ENTITY_TYPE);
    public static final MappedRegistry<CreativeModeTab> CREATIVE_MODE_TAB = add(Registries.CREATIVE_MODE_TAB);
    public static final MappedRegistry<ParticleType<?>> PARTICLE_TYPE = add(Registries.PARTICLE_TYPE);
    public static final MappedRegistry<SingletonArgumentInfo<?>> COMMAND_ARGUMENT_TYPE = add(Registries.COMMAND_ARGUMENT_TYPE);
    public static final MappedRegistry<Attribute> ATTRIBUTE = add(Registries.ATTRIBUTE);

    private BuiltInRegistries() {
    }

    /**
     * Each registry starts empty and is only added to this list; Minecraft's BuiltInRegistries
     * also registers each one under its key in a root registry of registries.
     */
    private static <T> MappedRegistry<T> add(ResourceKey<? extends Registry<T>> key) {
        MappedRegistry<T> registry = new MappedRegistry<>(key);
        REGISTRIES.add(registry);
        return registry;
    }
}
