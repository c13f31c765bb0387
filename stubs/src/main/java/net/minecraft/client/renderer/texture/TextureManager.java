// Stand-in for Minecraft's TextureManager: the registered textures by id.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>(Map.of(TextureAtlas.LOCATION_PARTICLES, new TextureAtlas()));

    public void register(ResourceLocation id, AbstractTexture texture) { textures.put(id, texture); }
    /**
     * Unregistered ids give null here; Minecraft instead loads them as texture files.
     */
    public AbstractTexture getTexture(ResourceLocation id) { return textures.get(id); }
    public void release(ResourceLocation id) { textures.remove(id); }
}
