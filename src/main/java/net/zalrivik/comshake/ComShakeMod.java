/*
 * Boots the mod: the constructor wires listeners onto the mod event bus and the game event bus,
 * and runs client-only setup only on the physical client. On the mod bus it registers the color
 * command argument type and every network payload: two flow from client to server, and the rest
 * flow from server to client, each handed to a ComShakeClient method. On the game bus it registers
 * all commands, loads the layer configuration from the world once the server starts, and sends
 * that configuration to each player at login. LayerManager holds the shared layer configuration
 * that the save, login and server-start handlers read or replace.
 */
package net.zalrivik.comshake;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.synchronization.ArgumentTypeInfos;
import net.minecraft.commands.synchronization.SingletonArgumentInfo;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.zalrivik.comshake.attribute.AttributeAliases;
import net.zalrivik.comshake.client.ComShakeClient;
import net.zalrivik.comshake.commands.ComBlurCommand;
import net.zalrivik.comshake.commands.ComChromaticCommand;
import net.zalrivik.comshake.commands.ComFlashCommand;
import net.zalrivik.comshake.commands.ComFovCommand;
import net.zalrivik.comshake.commands.ComFreezeCommand;
import net.zalrivik.comshake.commands.ComLaunchCommand;
import net.zalrivik.comshake.commands.ComRadialBlurCommand;
import net.zalrivik.comshake.commands.ComSaturationCommand;
import net.zalrivik.comshake.commands.ComStripsCommand;
import net.zalrivik.comshake.commands.ComTiltCommand;
import net.zalrivik.comshake.commands.ComVignetteCommand;
import net.zalrivik.comshake.commands.ComVolumeCommand;
import net.zalrivik.comshake.commands.EditorCommand;
import net.zalrivik.comshake.commands.LayerConfigCommand;
import net.zalrivik.comshake.commands.PermBlurCommand;
import net.zalrivik.comshake.commands.PermChromaticCommand;
import net.zalrivik.comshake.commands.PermFlashCommand;
import net.zalrivik.comshake.commands.PermFovCommand;
import net.zalrivik.comshake.commands.PermFreezeCommand;
import net.zalrivik.comshake.commands.PermRadialBlurCommand;
import net.zalrivik.comshake.commands.PermSaturationCommand;
import net.zalrivik.comshake.commands.PermShakeCommand;
import net.zalrivik.comshake.commands.PermStripsCommand;
import net.zalrivik.comshake.commands.PermTiltCommand;
import net.zalrivik.comshake.commands.PermVignetteCommand;
import net.zalrivik.comshake.commands.PermVolumeCommand;
import net.zalrivik.comshake.commands.argument.ColorArgumentType;
import net.zalrivik.comshake.layers.LayerConfig;
import net.zalrivik.comshake.layers.LayerManager;
import net.zalrivik.comshake.network.BlurPayload;
import net.zalrivik.comshake.network.ChromaticPayload;
import net.zalrivik.comshake.network.FlashPayload;
import net.zalrivik.comshake.network.FovPayload;
import net.zalrivik.comshake.network.FreezePayload;
import net.zalrivik.comshake.network.LaunchPayload;
import net.zalrivik.comshake.network.OpenEditorPayload;
import net.zalrivik.comshake.network.OpenLayerConfigPayload;
import net.zalrivik.comshake.network.PermBlurPayload;
import net.zalrivik.comshake.network.PermChromaticPayload;
import net.zalrivik.comshake.network.PermFlashPayload;
import net.zalrivik.comshake.network.PermFovPayload;
import net.zalrivik.comshake.network.PermFreezePayload;
import net.zalrivik.comshake.network.PermRadialBlurPayload;
import net.zalrivik.comshake.network.PermSaturationPayload;
import net.zalrivik.comshake.network.PermShakePayload;
import net.zalrivik.comshake.network.PermStripsPayload;
import net.zalrivik.comshake.network.PermTiltPayload;
import net.zalrivik.comshake.network.PermVignettePayload;
import net.zalrivik.comshake.network.PermVolumePayload;
import net.zalrivik.comshake.network.RadialBlurPayload;
import net.zalrivik.comshake.network.SaturationPayload;
import net.zalrivik.comshake.network.SaveLayerConfigPayload;
import net.zalrivik.comshake.network.ShakePayload;
import net.zalrivik.comshake.network.StripsPayload;
import net.zalrivik.comshake.network.SyncLayerConfigPayload;
import net.zalrivik.comshake.network.TiltPayload;
import net.zalrivik.comshake.network.UnfreezePayload;
import net.zalrivik.comshake.network.VignettePayload;
import net.zalrivik.comshake.network.VolumePayload;
import net.zalrivik.comshake.particle.ModParticles;

@Mod(ComShakeMod.MOD_ID)
public class ComShakeMod {
    public static final String MOD_ID = "alls_useful_commands";

    /**
     * NeoForge passes the mod event bus to this constructor; registration-time events such as
     * payload and registry events arrive on it, while gameplay events arrive on
     * NeoForge.EVENT_BUS.
     */
    public ComShakeMod(IEventBus modEventBus) {
        // Registering a class rather than an instance subscribes only its static @SubscribeEvent
        // methods.
        modEventBus.register(AttributeAliases.class);
        // These two methods carry no @SubscribeEvent, so they are attached individually with
        // addListener, which picks the event type from each method's parameter.
        modEventBus.addListener(this::registerPayloads);
        modEventBus.addListener(this::registerCommandArguments);
        
        // Register particles
        ModParticles.register(modEventBus);
        
        // Registers this instance's @SubscribeEvent methods, the command, server-start and login
        // handlers, on the game bus.
        NeoForge.EVENT_BUS.register(this);
        // ComShakeClient.init runs only on the physical client, so a dedicated server never
        // reaches this client setup.
        if (FMLEnvironment.dist.isClient()) {
            ComShakeClient.init(modEventBus);
        }
    }

    /**
     * RegisterEvent fires once for each registry, so the key check limits this to the command
     * argument type registry and the color type is registered exactly once.
     */
    public void registerCommandArguments(RegisterEvent event) {
        if (event.getRegistryKey().equals(Registries.COMMAND_ARGUMENT_TYPE)) {
            // registerByClass links ColorArgumentType to a context-free singleton info, which lets
            // command trees that use the color argument be described to clients; the supplier
            // returns that info as the registry entry.
            event.register(Registries.COMMAND_ARGUMENT_TYPE, 
                ResourceLocation.fromNamespaceAndPath(MOD_ID, "color"),
                () -> ArgumentTypeInfos.registerByClass(ColorArgumentType.class, SingletonArgumentInfo.contextFree(ColorArgumentType::color))
            );
        }
    }

    public void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Every payload registered through this registrar carries version "1", so a change to any
        // payload's wire format should go with a change to this string.
        final PayloadRegistrar registrar = event.registrar("1");
        
        // Client-to-server payloads
        registrar.playToServer(UnfreezePayload.TYPE, UnfreezePayload.STREAM_CODEC, (payload, context) -> {
            // Network handlers are not on the main game thread, so each handler defers its work
            // with enqueueWork before touching players or world state.
            context.enqueueWork(() -> {
                Player player = context.player();
                // The player is checked to be a server player because these handlers change
                // server-side state.
                if (player instanceof ServerPlayer serverPlayer) {
                    serverPlayer.setNoGravity(false);
                    // Resetting fall distance together with restoring gravity keeps the distance
                    // built up while frozen from counting toward fall damage once the player
                    // drops.
                    serverPlayer.resetFallDistance();
                }
            });
        });

        registrar.playToServer(SaveLayerConfigPayload.TYPE, SaveLayerConfigPayload.STREAM_CODEC, (payload, context) -> {
            context.enqueueWork(() -> {
                Player player = context.player();
                if (player instanceof ServerPlayer serverPlayer) {
                    // Layer changes need permission level 2, the same level the comshake command
                    // requires; without it the sender gets a red message and the config is left
                    // unchanged.
                    if (!serverPlayer.hasPermissions(2)) {
                        serverPlayer.sendSystemMessage(Component.literal("§c[AUC] You must be an operator to change layer configuration."));
                        return;
                    }

                    // The JSON string from the client replaces the whole in-memory config; it is
                    // not merged with the current one.
                    LayerConfig newConfig = LayerConfig.fromJson(payload.jsonConfig());
                    LayerManager.setConfig(newConfig);
                    
                    // If the player has no server, the config is still replaced in memory but is
                    // neither written to the world nor sent to other players, and the confirmation
                    // below is sent either way.
                    MinecraftServer server = serverPlayer.getServer();
                    if (server != null) {
                        // Saving comes before broadcasting, so the stored copy matches what
                        // players receive.
                        LayerManager.saveToServerWorld(server);
                        
                        // Synchronize with all players
                        SyncLayerConfigPayload syncPayload = new SyncLayerConfigPayload(newConfig.toJson());
                        // The list of online players includes the sender, who gets the sync
                        // payload as well.
                        for (ServerPlayer otherPlayer : server.getPlayerList().getPlayers()) {
                            PacketDistributor.sendToPlayer(otherPlayer, syncPayload);
                        }
                    }
                    
                    // The §a prefix colours the message green, matching the success messages of
                    // the commands.
                    serverPlayer.sendSystemMessage(Component.literal("§a[AUC] Layer configuration saved and synchronized to all players!"));
                }
            });
        });
        
        // Client-bound payloads
        registrar.playToClient(ShakePayload.TYPE, ShakePayload.STREAM_CODEC, (payload, context) -> {
            // Handle on main thread
            context.enqueueWork(() -> ComShakeClient.handleShake(payload));
        });
        // Each permanent effect has its own payload type and client handler, registered beside its
        // timed counterpart; the pairs from shake down to vignette follow the same pattern.
        registrar.playToClient(PermShakePayload.TYPE, PermShakePayload.STREAM_CODEC, (payload, context) -> {
            context.enqueueWork(() -> ComShakeClient.handlePermShake(payload));
        });
        registrar.playToClient(TiltPayload.TYPE, TiltPayload.STREAM_CODEC, (payload, context) -> {
            context.enqueueWork(() -> ComShakeClient.handleTilt(payload));
        });
        registrar.playToClient(PermTiltPayload.TYPE, PermTiltPayload.STREAM_CODEC, (payload, context) -> {
            context.enqueueWork(() -> ComShakeClient.handlePermTilt(payload));
        });
        registrar.playToClient(FlashPayload.TYPE, FlashPayload.STREAM_CODEC, (payload, context) -> {
            context.enqueueWork(() -> ComShakeClient.handleFlash(payload));
        });
        registrar.playToClient(PermFlashPayload.TYPE, PermFlashPayload.STREAM_CODEC, (payload, context) -> {
            context.enqueueWork(() -> ComShakeClient.handlePermFlash(payload));
        });
        registrar.playToClient(FovPayload.TYPE, FovPayload.STREAM_CODEC, (payload, context) -> {
            context.enqueueWork(() -> ComShakeClient.handleFov(payload));
        });
        registrar.playToClient(PermFovPayload.TYPE, PermFovPayload.STREAM_CODEC, (payload, context) -> {
            context.enqueueWork(() -> ComShakeClient.handlePermFov(payload));
        });
        registrar.playToClient(FreezePayload.TYPE, FreezePayload.STREAM_CODEC, (payload, context) -> {
            context.enqueueWork(() -> ComShakeClient.handleFreeze(payload));
        });
        registrar.playToClient(PermFreezePayload.TYPE, PermFreezePayload.STREAM_CODEC, (payload, context) -> {
            context.enqueueWork(() -> ComShakeClient.handlePermFreeze(payload));
        });
        registrar.playToClient(BlurPayload.TYPE, BlurPayload.STREAM_CODEC, (payload, context) -> {
            context.enqueueWork(() -> ComShakeClient.handleBlur(payload));
        });
        registrar.playToClient(PermBlurPayload.TYPE, PermBlurPayload.STREAM_CODEC, (payload, context) -> {
            context.enqueueWork(() -> ComShakeClient.handlePermBlur(payload));
        });
        registrar.playToClient(StripsPayload.TYPE, StripsPayload.STREAM_CODEC, (payload, context) -> {
            context.enqueueWork(() -> ComShakeClient.handleStrips(payload));
        });
        registrar.playToClient(PermStripsPayload.TYPE, PermStripsPayload.STREAM_CODEC, (payload, context) -> {
            context.enqueueWork(() -> ComShakeClient.handlePermStrips(payload));
        });
        registrar.playToClient(ChromaticPayload.TYPE, ChromaticPayload.STREAM_CODEC, (payload, context) -> {
            context.enqueueWork(() -> ComShakeClient.handleChromatic(payload));
        });
        registrar.playToClient(PermChromaticPayload.TYPE, PermChromaticPayload.STREAM_CODEC, (payload, context) -> {
            context.enqueueWork(() -> ComShakeClient.handlePermChromatic(payload));
        });
        registrar.playToClient(RadialBlurPayload.TYPE, RadialBlurPayload.STREAM_CODEC, (payload, context) -> {
            context.enqueueWork(() -> ComShakeClient.handleRadialBlur(payload));
        });

        registrar.playToClient(PermRadialBlurPayload.TYPE, PermRadialBlurPayload.STREAM_CODEC, (payload, context) -> {
            context.enqueueWork(() -> ComShakeClient.handlePermRadialBlur(payload));
        });

        registrar.playToClient(SaturationPayload.TYPE, SaturationPayload.STREAM_CODEC, (payload, context) -> {
            context.enqueueWork(() -> ComShakeClient.handleSaturation(payload));
        });

        registrar.playToClient(PermSaturationPayload.TYPE, PermSaturationPayload.STREAM_CODEC, (payload, context) -> {
            context.enqueueWork(() -> ComShakeClient.handlePermSaturation(payload));
        });

        registrar.playToClient(VolumePayload.TYPE, VolumePayload.STREAM_CODEC, (payload, context) -> {
            context.enqueueWork(() -> ComShakeClient.handleVolume(payload));
        });

        registrar.playToClient(PermVolumePayload.TYPE, PermVolumePayload.STREAM_CODEC, (payload, context) -> {
            context.enqueueWork(() -> ComShakeClient.handlePermVolume(payload));
        });

        registrar.playToClient(VignettePayload.TYPE, VignettePayload.STREAM_CODEC, (payload, context) -> {
            context.enqueueWork(() -> ComShakeClient.handleVignette(payload));
        });

        registrar.playToClient(PermVignettePayload.TYPE, PermVignettePayload.STREAM_CODEC, (payload, context) -> {
            context.enqueueWork(() -> ComShakeClient.handlePermVignette(payload));
        });

        // Launch has only a timed payload and no permanent counterpart.
        registrar.playToClient(LaunchPayload.TYPE, LaunchPayload.STREAM_CODEC, (payload, context) -> {
            context.enqueueWork(() -> ComShakeClient.handleLaunch(payload));
        });
        registrar.playToClient(OpenEditorPayload.TYPE, OpenEditorPayload.STREAM_CODEC, (payload, context) -> {
            // The editor payload's contents are not read: the method reference opens the editor on
            // the main thread without arguments.
            context.enqueueWork(ComShakeClient::handleOpenEditor);
        });
        // OpenLayerConfig passes its payload on, unlike the editor payload above.
        registrar.playToClient(OpenLayerConfigPayload.TYPE, OpenLayerConfigPayload.STREAM_CODEC, (payload, context) -> {
            context.enqueueWork(() -> ComShakeClient.handleOpenLayerConfig(payload));
        });
        // This handler receives the config both at login and after any operator saves changes,
        // which keeps each connected client's copy in step with the server.
        registrar.playToClient(SyncLayerConfigPayload.TYPE, SyncLayerConfigPayload.STREAM_CODEC, (payload, context) -> {
            context.enqueueWork(() -> ComShakeClient.handleSyncLayerConfig(payload));
        });
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // RegisterCommandsEvent fires whenever the server builds its command dispatcher, so every
        // command is added again each time this runs.
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // Each register call adds its own root literal to the same dispatcher; the calls are
        // independent, so their order does not change which commands exist.
        ComShakeCommand.register(dispatcher);
        
        // Timed effect commands
        ComFlashCommand.register(dispatcher);
        ComFovCommand.register(dispatcher);
        ComLaunchCommand.register(dispatcher);
        ComVolumeCommand.register(dispatcher);
        ComFreezeCommand.register(dispatcher);
        ComBlurCommand.register(dispatcher);
        ComStripsCommand.register(dispatcher);
        ComTiltCommand.register(dispatcher);
        ComChromaticCommand.register(dispatcher);
        ComSaturationCommand.register(dispatcher);
        ComRadialBlurCommand.register(dispatcher);
        ComVignetteCommand.register(dispatcher);
        
        // Permanent effect commands
        PermShakeCommand.register(dispatcher);
        PermFlashCommand.register(dispatcher);
        PermTiltCommand.register(dispatcher);
        PermFreezeCommand.register(dispatcher);
        PermFovCommand.register(dispatcher);
        PermVolumeCommand.register(dispatcher);
        PermBlurCommand.register(dispatcher);
        PermStripsCommand.register(dispatcher);
        PermChromaticCommand.register(dispatcher);
        PermSaturationCommand.register(dispatcher);
        PermRadialBlurCommand.register(dispatcher);
        PermVignetteCommand.register(dispatcher);
        
        // Editor commands
        EditorCommand.register(dispatcher);
        LayerConfigCommand.register(dispatcher);
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // Loads the saved layer configuration from the server's world once it has started,
        // replacing whatever LayerManager held before.
        LayerManager.loadFromServerWorld(event.getServer());
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // The entity is checked to be a server player because the sync payload can only be sent
        // over a server player's connection.
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            // Each player gets the full current config at login, serialized to JSON the same way
            // as in the save handler.
            PacketDistributor.sendToPlayer(serverPlayer, new SyncLayerConfigPayload(LayerManager.getConfig().toJson()));
        }
    }
}
