package net.zalrivik.aup.registry;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.zalrivik.aup.block.AdvancedSpeakerBlock;

public class ModBlocks {

    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("aup");

    /**
     * ModItems and ModBlockEntities both take this holder, so the item and the block entity type
     * share the id advanced_speaker.
     */
    public static final DeferredBlock<AdvancedSpeakerBlock> ADVANCED_SPEAKER =
            BLOCKS.registerBlock("advanced_speaker",
                    AdvancedSpeakerBlock::new,
                    Block.Properties.of().mapColor(MapColor.METAL).strength(1.5f, 6).sound(SoundType.METAL));
}
