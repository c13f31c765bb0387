// Stand-in for Minecraft's MappedRegistry: a registry filled by the loader's RegisterEvents.
package net.minecraft.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();
    private final Map<ResourceLocation, ResourceLocation> aliases = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override
    public T get(ResourceLocation id) { return byId.get(aliases.getOrDefault(id, id)); }
    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

    @Override
    public void addAlias(ResourceLocation from, ResourceLocation to) { aliases.put(from, to); }

    @Override
    public ResourceLocation getKey(T value) { return ids.get(value); }

    /**
     * Nothing here ever freezes this registry, so register succeeds at any time; Minecraft's
     * MappedRegistry throws once the registry has been frozen.
     */
    public T register(ResourceLocation id, T value) {
        if (ids.containsKey(value)) throw new IllegalStateException("Duplicate value for " + id + " in " + key.location());
        if (byId.putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate id " + id + " in " + key.location());
        ids.put(value, id);
        return value;
    }
}
