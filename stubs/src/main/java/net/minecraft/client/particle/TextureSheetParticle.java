// Stand-in for Minecraft's TextureSheetParticle: a camera-facing quad with a sprite (draws nothing).
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class TextureSheetParticle extends Particle {
    protected float quadSize = 0.1F;
    protected TextureAtlasSprite sprite;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    public void setSprite(TextureAtlasSprite sprite) { this.sprite = sprite; }
    /**
     * Empty here; Minecraft sets a random sprite of the set.
     */
    public void pickSprite(SpriteSet sprites) { }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTicks) { }
}
