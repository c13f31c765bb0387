/*
 * Registers the advanced speaker's block entity type under the "aup" namespace, binding its
 * constructor to the speaker block.
 */
package net.zalrivik.aup.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.zalrivik.aup.block.AdvancedSpeakerBlockEntity;

public class ModBlockEntities {

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "aup");

    /**
     * The supplier runs only when the registry event fires, so the block holder is read after
     * blocks exist; build(null) passes no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AdvancedSpeakerBlockEntity>> ADVANCED_SPEAKER =
            BLOCK_ENTITIES.register("advanced_speaker", () ->
                    BlockEntityType.Builder.of(AdvancedSpeakerBlockEntity::new,
                            ModBlocks.ADVANCED_SPEAKER.get()).build(null));
}
