// Stand-in for Minecraft's RenderType: how vertices are drawn (with which texture); nothing is drawn here.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    public final ResourceLocation texture;

    private RenderType(ResourceLocation texture) {
        this.texture = texture;
    }

    public static RenderType textPolygonOffset(ResourceLocation texture) {
        return new RenderType(texture);
    }
}
