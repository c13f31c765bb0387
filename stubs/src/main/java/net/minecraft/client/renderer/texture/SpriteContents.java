// Stand-in for Minecraft's SpriteContents: the image of a sprite, by its name.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public record SpriteContents(ResourceLocation name) {
}
