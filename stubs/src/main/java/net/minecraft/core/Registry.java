// Stand-in for Minecraft's Registry: values by id under one registry key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    ResourceKey<? extends Registry<T>> key();

    /** The value with that id, or null. */
    T get(ResourceLocation id);

    /** The value's id, or null if it is not registered. */
    ResourceLocation getKey(T value);

    /** Makes the id "from" stand for the entry registered as "to". */
    void addAlias(ResourceLocation from, ResourceLocation to);
}
