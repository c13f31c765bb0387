/*
 * Client-side particle whose position, size, color, opacity and brightness all come from a
 * MasterParticleOptions value. The constructor picks a randomized start point and, when the
 * options carry a target, a randomized end point. tick then moves the particle in a straight line
 * between the two once per game tick. render recomputes scale, RGB and alpha every frame from the
 * same age-based progress, and getLightColor raises the packed light by the glow level. The nested
 * Provider builds the particle, picks a sprite from the registered set, and may swap in a named
 * sprite from the particle atlas.
 */
package net.zalrivik.comshake.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.zalrivik.comshake.particle.MasterParticleOptions;

public class MasterParticle extends TextureSheetParticle {
    /**
     * Read again on every render frame, so these options stay the single source for the start and
     * end values of every interpolation.
     */
    private final MasterParticleOptions options;
    private final Vec3 startPos;
    private final Vec3 targetPos;

    public MasterParticle(ClientLevel level, double x, double y, double z, MasterParticleOptions options) {
        super(level, x, y, z);
        this.options = options;
        // Lifetime counts ticks; tick removes the particle once age reaches it.
        this.lifetime = options.getDuration();
        this.hasPhysics = false;

        Vec3 sSpread = options.getStartSpread();
        // Each axis gets a uniform offset in [-spread, spread): a start spread of (1, 0, 0.5)
        // shifts x by up to 1 either way, leaves y alone and shifts z by up to 0.5.
        double sx = (random.nextDouble() * 2.0D - 1.0D) * sSpread.x;
        double sy = (random.nextDouble() * 2.0D - 1.0D) * sSpread.y;
        double sz = (random.nextDouble() * 2.0D - 1.0D) * sSpread.z;

        this.startPos = new Vec3(x + sx, y + sy, z + sz);
        this.setPos(this.startPos.x, this.startPos.y, this.startPos.z);
        // The previous position is reset to the spread start so the first frame interpolates from
        // here and not from the unspread spawn coordinates given to the superclass.
        this.xo = this.startPos.x;
        this.yo = this.startPos.y;
        this.zo = this.startPos.z;

        // With no target, targetPos stays null and tick never moves the particle; the end spread
        // scatters the target the same way the start spread scatters the spawn.
        if (options.getTarget().isPresent()) {
            Vec3 tgt = options.getTarget().get();
            Vec3 eSpread = options.getEndSpread();
            double ex = (random.nextDouble() * 2.0D - 1.0D) * eSpread.x;
            double ey = (random.nextDouble() * 2.0D - 1.0D) * eSpread.y;
            double ez = (random.nextDouble() * 2.0D - 1.0D) * eSpread.z;
            this.targetPos = new Vec3(tgt.x + ex, tgt.y + ey, tgt.z + ez);
        } else {
            this.targetPos = null;
        }

        // Base quad size 0.2 is multiplied by the start scale; render overwrites this, and the
        // color and alpha, every frame.
        this.quadSize = 0.2F * options.getStartScale();
        this.rCol = options.getFromR();
        this.gCol = options.getFromG();
        this.bCol = options.getFromB();
        // Alpha is 1 minus transparency, clamped to 0..1: a transparency of 0.25 gives 0.75, and
        // anything above 1 gives 0.
        this.alpha = Math.max(0.0F, Math.min(1.0F, 1.0F - options.getStartTransparency()));
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;

        // Post-increment compares the age before this tick; with lifetime 20, ages 1 to 20 are
        // reached and moved to, and the next tick, finding age 20, removes the particle.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }

        // Linear interpolation with progress age/lifetime lands exactly on the target at progress
        // 1.0; move is never called, so the spawn velocity has no effect.
        if (this.targetPos != null) {
            float progress = (float) this.age / (float) this.lifetime;
            this.setPos(
                    this.startPos.x + (this.targetPos.x - this.startPos.x) * progress,
                    this.startPos.y + (this.targetPos.y - this.startPos.y) * progress,
                    this.startPos.z + (this.targetPos.z - this.startPos.z) * progress
            );
        }
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTicks) {
        // Adding partialTicks gives a fractional age between ticks, so scale and color change
        // smoothly within a tick; progress is capped at 1 for the final frames.
        float currentAge = (float) this.age + partialTicks;
        float progress = Math.min(1.0F, currentAge / (float) this.lifetime);

        float currentScale = options.getStartScale() + (options.getEndScale() - options.getStartScale()) * progress;
        this.quadSize = 0.2F * currentScale;

        this.rCol = options.getFromR() + (options.getToR() - options.getFromR()) * progress;
        this.gCol = options.getFromG() + (options.getToG() - options.getFromG()) * progress;
        this.bCol = options.getFromB() + (options.getToB() - options.getFromB()) * progress;

        float startAlpha = 1.0F - options.getStartTransparency();
        float endAlpha = 1.0F - options.getEndTransparency();
        // Interpolated opacity is clamped; start transparency 0 and end transparency 1 give alpha
        // 0.5 halfway through.
        this.alpha = Math.max(0.0F, Math.min(1.0F, startAlpha + (endAlpha - startAlpha) * progress));

        // The fields must be set before this call, because the superclass reads quadSize, the
        // colors and alpha when it draws the quad.
        super.render(buffer, camera, partialTicks);
    }

    @Override
    public int getLightColor(float partialTick) {
        // Glow 0 or below keeps world lighting; 15 or above returns full brightness, 240 in both
        // the block and sky halves.
        if (options.getGlow() <= 0) {
            return super.getLightColor(partialTick);
        }

        if (options.getGlow() >= 15) {
            return 0xF000F0;
        }

        // Block light sits in the low 16 bits and sky light in the high 16, each as level times
        // 16; glow 8 gives 128, so a block light of 48 rises to 128 while 192 is kept.
        int baseLight = super.getLightColor(partialTick);
        int blockLight = baseLight & 0xFFFF;
        int skyLight = (baseLight >> 16) & 0xFFFF;

        int glowVal = options.getGlow();
        blockLight = Math.max(blockLight, glowVal << 4);
        skyLight = Math.max(skyLight, glowVal << 4);

        return (skyLight << 16) | blockLight;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return MasterParticleRenderTypes.MASTER_PARTICLE;
    }

    public static class Provider implements ParticleProvider<MasterParticleOptions> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(MasterParticleOptions options, ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            MasterParticle particle = new MasterParticle(level, x, y, z, options);
            // A sprite from the set is picked first, so the particle keeps one whenever the custom
            // lookup below fails or is skipped.
            particle.pickSprite(this.sprites);

            if (!options.getTexture().isEmpty()) {
                // Any failure here, such as a texture name that cannot be parsed, is swallowed and
                // the picked sprite stays.
                try {
                    ResourceLocation rl = ResourceLocation.parse(options.getTexture());
                    AbstractTexture tex = Minecraft.getInstance().getTextureManager().getTexture(TextureAtlas.LOCATION_PARTICLES);
                    if (tex instanceof TextureAtlas atlas) {
                        TextureAtlasSprite customSprite = atlas.getTextures().get(rl);
                        // The direct map lookup is tried first; a result that is the
                        // missing-texture sprite is rejected so the picked sprite is kept.
                        if (customSprite == null) customSprite = atlas.getSprite(rl);
                        if (customSprite != null && !customSprite.contents().name().equals(MissingTextureAtlasSprite.getLocation())) particle.setSprite(customSprite);
                    }
                } catch (Throwable ignored) {}
            }
            return particle;
        }
    }
}
