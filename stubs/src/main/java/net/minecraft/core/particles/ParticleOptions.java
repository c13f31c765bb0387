// Stand-in for Minecraft's ParticleOptions: the options a particle is spawned with.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
