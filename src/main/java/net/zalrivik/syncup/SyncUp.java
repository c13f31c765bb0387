/*
 * Mod entry point that, at construction, wires the mod's networking, commands and player session
 * tracking onto event buses. Payload registration goes on the mod bus supplied by the loader.
 * Command registration and the login and logout listeners go on the global NeoForge bus.
 * Client-only setup runs only when the running distribution is a client.
 */
package net.zalrivik.syncup;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.zalrivik.syncup.client.SyncUpClient;
import net.zalrivik.syncup.command.SyncUpCommands;
import net.zalrivik.syncup.network.ServerSyncManager;
import net.zalrivik.syncup.network.SyncUpNetworking;

@Mod(SyncUp.MOD_ID)
public class SyncUp {

    public static final String MOD_ID = "syncup";

    /**
     * RegisterPayloadHandlersEvent is a mod-bus event, which is why payload registration uses
     * modBus while the game events below use NeoForge.EVENT_BUS.
     */
    public SyncUp(IEventBus modBus) {
        // Register payload types
        modBus.addListener(RegisterPayloadHandlersEvent.class, SyncUpNetworking::register);

        // Register commands
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, this::onRegisterCommands);

        // Player events
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedInEvent.class, this::onPlayerLoggedIn);
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedOutEvent.class, this::onPlayerLoggedOut);

        // Client-side setup
        if (FMLEnvironment.dist.isClient()) {
            SyncUpClient.init(modBus);
        }
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        SyncUpCommands.register(event.getDispatcher());
    }

    private void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // The pattern match skips any entity that is not a ServerPlayer, so ServerSyncManager only
        // ever receives server-side players.
        if (event.getEntity() instanceof ServerPlayer sp) {
            ServerSyncManager.onPlayerJoin(sp);
        }
    }

    private void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Mirrors the login handler so every joined ServerPlayer also gets a matching leave
            // call.
            ServerSyncManager.onPlayerLeave(sp);
        }
    }
}
