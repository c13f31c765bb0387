// Stand-in for Minecraft's DynamicTexture: a texture made from a NativeImage that it keeps.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
        // Minecraft first allocates the GPU texture before uploading; this stub does not.
        upload();
    }

    public DynamicTexture(int width, int height, boolean calloc) {
        this(new NativeImage(NativeImage.Format.RGBA, width, height, calloc));
    }

    public NativeImage getPixels() { return pixels; }

    public void upload() {
        bind();
        pixels.upload(0, 0, 0, 0, 0, pixels.getWidth(), pixels.getHeight(), false, false, false, false);
    }
}
