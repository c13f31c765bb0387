// Stand-in for Minecraft's TextureAtlasSprite: one named sprite of an atlas.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
}
