// Stand-in for Minecraft's MissingTextureAtlasSprite: the name of the sprite an atlas gives for an unknown one.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public final class MissingTextureAtlasSprite {
    public static ResourceLocation getLocation() { return ResourceLocation.withDefaultNamespace("missingno"); }
}
