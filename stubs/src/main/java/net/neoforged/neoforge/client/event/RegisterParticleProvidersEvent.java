// Stand-in for NeoForge's RegisterParticleProvidersEvent: mods give the particle engine a provider per type.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.neoforged.bus.api.Event;

public class RegisterParticleProvidersEvent extends Event {
    private final ParticleEngine engine;

    public RegisterParticleProvidersEvent(ParticleEngine engine) {
        this.engine = engine;
    }

    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type, ParticleEngine.SpriteParticleRegistration<T> registration) {
        // The provider gets a bare SpriteSet; NeoForge gives it the engine's sprite set, which is
        // filled from textures.
        engine.providers.put(type, registration.create(new SpriteSet() { }));
    }
}
