// Stand-in for Minecraft's TextureAtlasSprite: one named sprite of an atlas.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
    private final SpriteContents contents;

    public TextureAtlasSprite(SpriteContents contents) { this.contents = contents; }

    public SpriteContents contents() { return contents; }
}
