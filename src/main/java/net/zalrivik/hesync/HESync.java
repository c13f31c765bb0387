/*
 * Mod entry point whose constructor wires the sync bridge onto two buses. Payload registration
 * goes on the mod event bus, and command registration goes on the global game bus, so both exist
 * before any sync can start.
 */
package net.zalrivik.hesync;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.zalrivik.hesync.network.HESyncNetworking;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod("lumierasync")
public class HESync {
    public static final String MOD_ID = "lumierasync";
    public static final Logger LOGGER = LoggerFactory.getLogger("LumieraSync");

    public HESync(IEventBus modEventBus) {
        LOGGER.info("[LumieraSync] Initializing Lumiera Cinematic Sync Bridge...");

        // Register network payloads
        modEventBus.addListener(RegisterPayloadHandlersEvent.class, HESyncNetworking::register);

        // Register commands
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, this::onRegisterCommands);
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        HESyncCommands.register(event.getDispatcher());
    }
}
