package net.zalrivik.comshake.client.particle;

import net.minecraft.client.particle.ParticleRenderType;

/**
 * Render types used by the mod's particles.
 */
public class MasterParticleRenderTypes {
    /**
     * Translucent quads from the particle atlas, so the alpha that MasterParticle fades is blended.
     */
    public static final ParticleRenderType MASTER_PARTICLE = ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
}
