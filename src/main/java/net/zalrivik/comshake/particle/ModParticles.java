/*
 * Registers a single particle type, with id masterparticle in the alls_useful_commands namespace,
 * and pairs it with the map and stream codecs of MasterParticleOptions. Entries are deferred, so
 * register must be called with the mod event bus during setup before MASTER_PARTICLE can be
 * resolved.
 */
package net.zalrivik.comshake.particle;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModParticles {

    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "alls_useful_commands");

    public static final DeferredHolder<ParticleType<?>, ParticleType<MasterParticleOptions>> MASTER_PARTICLE =
            PARTICLE_TYPES.register("masterparticle", () -> new ParticleType<MasterParticleOptions>(false) {
                @Override
                public MapCodec<MasterParticleOptions> codec() { return MasterParticleOptions.CODEC; }
                @Override
                public StreamCodec<? super RegistryFriendlyByteBuf, MasterParticleOptions> streamCodec() {
                    return MasterParticleOptions.STREAM_CODEC;
                }
            });

    /**
     * Attaches the deferred register to the mod event bus so the particle type is added when
     * registries are built.
     */
    public static void register(IEventBus modEventBus) {
        PARTICLE_TYPES.register(modEventBus);
    }
}
