// Stand-in for Minecraft's TextureAtlas: a stitched texture of named sprites (none stitched here); an
// unknown name gives the missing sprite.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas extends AbstractTexture {
    public static final ResourceLocation LOCATION_PARTICLES = ResourceLocation.withDefaultNamespace("textures/atlas/particles.png");
    private final Map<ResourceLocation, TextureAtlasSprite> textures = new HashMap<>();
    private final TextureAtlasSprite missing = new TextureAtlasSprite(new SpriteContents(MissingTextureAtlasSprite.getLocation()));

    public Map<ResourceLocation, TextureAtlasSprite> getTextures() { return textures; }
    public TextureAtlasSprite getSprite(ResourceLocation name) { return textures.getOrDefault(name, missing); }
}
