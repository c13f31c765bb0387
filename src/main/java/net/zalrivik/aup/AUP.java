package net.zalrivik.aup;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.zalrivik.aup.network.ModNetworking;
import net.zalrivik.aup.registry.ModBlockEntities;
import net.zalrivik.aup.registry.ModBlocks;
import net.zalrivik.aup.registry.ModCapabilities;
import net.zalrivik.aup.registry.ModCreativeTabs;
import net.zalrivik.aup.registry.ModItems;

/**
 * Mod entry point; the string must equal the mod id declared in the mod metadata.
 */
@Mod(AUP.MOD_ID)
public class AUP {

    public static final String MOD_ID = "aup";

    /**
     * The registers and the payload and capability listeners go on the mod bus. AUPClient needs no
     * call here: as a client @EventBusSubscriber it is put on the game bus automatically, so
     * calling AUPClient.init() as well would register it a second time.
     */
    public AUP(IEventBus modBus, ModContainer modContainer) {
        // Every DeferredRegister must be attached to the mod bus, or its holders fail on get().
        ModBlocks.BLOCKS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modBus);
        ModCreativeTabs.CREATIVE_MODE_TABS.register(modBus);

        modBus.addListener(RegisterPayloadHandlersEvent.class, ModNetworking::register);
        modBus.addListener(RegisterCapabilitiesEvent.class, ModCapabilities::register);

        // Common config, so the speaker defaults are read the same way on both sides.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }
}
