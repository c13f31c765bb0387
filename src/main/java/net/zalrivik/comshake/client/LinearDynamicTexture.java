package net.zalrivik.comshake.client;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.renderer.texture.DynamicTexture;

/**
 * DynamicTexture whose upload uses linear filtering, so a small image stretched over the whole
 * screen looks smooth instead of blocky. The owner rewrites the pixels of the same NativeImage
 * and calls upload again to send them.
 */
public class LinearDynamicTexture extends DynamicTexture {

    public LinearDynamicTexture(NativeImage image) {
        super(image);
    }

    /**
     * Sends the whole image again at level 0, with blur on and no clamping, mipmaps or auto-close.
     * The image stays owned by this texture and is reused for the next upload.
     */
    @Override
    public void upload() {
        NativeImage pixels = this.getPixels();
        if (pixels != null) {
            this.bind();
            pixels.upload(0, 0, 0, 0, 0, pixels.getWidth(), pixels.getHeight(), true, false, false, false);
        }
    }
}
