/*
 * Entry point of a NeoForge mod that adds three machine blocks, a display tool, a creative tab of
 * wireless and premade LittleTiles structures, and the network traffic behind in-world screens,
 * player screens and input capture. Static deferred registers collect every block, item, block
 * entity type and tab at class load. The constructor then attaches them to the mod event bus, so
 * the game creates the entries during its registry phase. It also subscribes lifecycle, network,
 * command and cleanup handlers. Client-bound packet handlers and the client setup hooks only act
 * on the client distribution. Server-bound handlers check range and player type before changing
 * shared screen state.
 */
package net.zalrivik.bettertiles;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.zalrivik.bettertiles.block.BetterTilesAdvancedCPUBlock;
import net.zalrivik.bettertiles.block.BetterTilesConnectorBlock;
import net.zalrivik.bettertiles.block.BetterTilesWorldAnalyzerBlock;
import net.zalrivik.bettertiles.block.entity.BetterTilesAdvancedCPUBlockEntity;
import net.zalrivik.bettertiles.block.entity.BetterTilesConnectorBlockEntity;
import net.zalrivik.bettertiles.block.entity.BetterTilesWorldAnalyzerBlockEntity;
import net.zalrivik.bettertiles.client.BetterTilesClientInteraction;
import net.zalrivik.bettertiles.client.BetterTilesClientStructures;
import net.zalrivik.bettertiles.client.tool.DisplayToolClientHelper;
import net.zalrivik.bettertiles.item.DisplayToolItem;
import net.zalrivik.bettertiles.structure.BetterTilesStructures;

import team.creative.littletiles.common.structure.registry.premade.LittlePremadeRegistry;

@Mod(BetterTilesMod.MOD_ID)
public class BetterTilesMod {

    public static final String MOD_ID = "bettertiles";

    public static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(MOD_ID);
    /**
     * The four registers only queue entries; nothing exists in the game registries until the
     * constructor calls register on the mod bus.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MOD_ID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MOD_ID);

    /**
     * The three machine blocks share the same properties: hardness 1.5, blast resistance 6, metal
     * sound and map colour.
     */
    public static final DeferredBlock<BetterTilesConnectorBlock> CONNECTOR_BLOCK = BLOCKS.registerBlock(
        "connector",
        BetterTilesConnectorBlock::new,
        Block.Properties.of().mapColor(MapColor.METAL).strength(1.5f, 6).sound(SoundType.METAL));

    /**
     * The simple block item takes the block's own name, so block and item share the id
     * "connector"; the same holds for the two items below.
     */
    public static final DeferredItem<BlockItem> CONNECTOR_ITEM = ITEMS.registerSimpleBlockItem(CONNECTOR_BLOCK);

    public static final DeferredBlock<BetterTilesWorldAnalyzerBlock> WORLD_ANALYZER_BLOCK = BLOCKS.registerBlock(
        "world_analyzer",
        BetterTilesWorldAnalyzerBlock::new,
        Block.Properties.of().mapColor(MapColor.METAL).strength(1.5f, 6).sound(SoundType.METAL));

    public static final DeferredItem<BlockItem> WORLD_ANALYZER_ITEM = ITEMS.registerSimpleBlockItem(WORLD_ANALYZER_BLOCK);

    public static final DeferredBlock<BetterTilesAdvancedCPUBlock> ADVANCED_CPU_BLOCK = BLOCKS.registerBlock(
        "advanced_cpu",
        BetterTilesAdvancedCPUBlock::new,
        Block.Properties.of().mapColor(MapColor.METAL).strength(1.5f, 6).sound(SoundType.METAL));

    public static final DeferredItem<BlockItem> ADVANCED_CPU_ITEM = ITEMS.registerSimpleBlockItem(ADVANCED_CPU_BLOCK);

    /**
     * A stack size of 1 keeps each display tool in its own slot.
     */
    public static final DeferredItem<DisplayToolItem> DISPLAY_TOOL_ITEM = ITEMS.registerItem(
        "display_tool",
        DisplayToolItem::new,
        new Item.Properties().stacksTo(1));

    /**
     * The supplier runs only when block entity types are registered, after blocks are bound, so
     * CONNECTOR_BLOCK.get() resolves; calling it any earlier would find the holder unbound.
     * build(null) passes no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BetterTilesConnectorBlockEntity>> CONNECTOR_BE = BLOCK_ENTITY_TYPES.register(
        "connector",
        () -> BlockEntityType.Builder.of(BetterTilesConnectorBlockEntity::new, CONNECTOR_BLOCK.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BetterTilesWorldAnalyzerBlockEntity>> WORLD_ANALYZER_BE = BLOCK_ENTITY_TYPES.register(
        "world_analyzer",
        () -> BlockEntityType.Builder.of(BetterTilesWorldAnalyzerBlockEntity::new, WORLD_ANALYZER_BLOCK.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BetterTilesAdvancedCPUBlockEntity>> ADVANCED_CPU_BE = BLOCK_ENTITY_TYPES.register(
        "advanced_cpu",
        () -> BlockEntityType.Builder.of(BetterTilesAdvancedCPUBlockEntity::new, ADVANCED_CPU_BLOCK.get()).build(null));

    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MOD_ID);
    /**
     * The tab title comes from the translation key itemGroup.bettertiles; icon and contents are
     * suppliers that are evaluated only when the tab is built or shown.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB = CREATIVE_MODE_TABS.register("bettertiles", () -> CreativeModeTab.builder()
        .title(Component.translatable("itemGroup.bettertiles"))
        .icon(() -> {
            // Icon fallback chain: the premade registry stack if it is non-empty, else the
            // WIRELESS_INPUT1 type's stack if that field is set, else plain redstone, so the tab
            // always has some icon.
            ItemStack stack = LittlePremadeRegistry.tryCreateStack("wireless_input1");
            return !stack.isEmpty() ? stack : (BetterTilesStructures.WIRELESS_INPUT1 != null ? BetterTilesStructures.WIRELESS_INPUT1.createItemStack() : new ItemStack(Items.REDSTONE));
        })
        .displayItems((params, output) -> {
            // Entries appear in the tab in call order. Each premade id that resolves to nothing is
            // silently skipped rather than failing the tab.
            addPremadeItem(output, "wireless_input1");
            addPremadeItem(output, "wireless_input4");
            addPremadeItem(output, "wireless_input16");
            
            addPremadeItem(output, "wireless_output1");
            addPremadeItem(output, "wireless_output4");
            addPremadeItem(output, "wireless_output16");
            
            addPremadeItem(output, "redstone_placer");

            // The mod's own registered items follow the premade structures, in this fixed order.
            output.accept(CONNECTOR_ITEM.get());
            output.accept(WORLD_ANALYZER_ITEM.get());
            output.accept(ADVANCED_CPU_ITEM.get());
            output.accept(DISPLAY_TOOL_ITEM.get());
        })
        .build());

    /**
     * Adds one premade structure stack to a tab. It first asks the registry for a ready stack, and
     * if that comes back empty it builds one from the registered type; when neither exists the id
     * adds nothing.
     */
    private static void addPremadeItem(net.minecraft.world.item.CreativeModeTab.Output output, String id) {
        // Try standard registry
        ItemStack stack = LittlePremadeRegistry.tryCreateStack(id);
        if (!stack.isEmpty()) {
            output.accept(stack);
            return;
        }
        // Fall back to the registered premade type
        var type = LittlePremadeRegistry.get(id);
        if (type != null) {
            output.accept(type.createItemStack());
        }
    }

    /**
     * NeoForge supplies the mod event bus. Registers are attached first so their entries join the
     * registry events that fire after construction. BetterTilesStructures.init() then runs inside
     * the constructor, before any setup event.
     */
    public BetterTilesMod(IEventBus modEventBus) {
        LOGGER.info("BetterTiles initializing: RGB Colored Lighting & Wireless Signal transmission.");

        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITY_TYPES.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);

        BetterTilesStructures.init();

        // Capability, payload and setup events arrive on the mod bus. Commands, level unload and
        // server stop arrive on the game bus (NeoForge.EVENT_BUS), so each listener is added to
        // the bus that fires its event.
        modEventBus.addListener(this::registerCapabilities);
        modEventBus.addListener(this::registerPayloads);
        modEventBus.addListener(this::commonSetup);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(this::registerCommands);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(this::onLevelUnload);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(this::onServerStopping);

        // Client-only listeners are subscribed only on the client distribution, so a dedicated
        // server never registers the client setup or logout handlers.
        if (FMLEnvironment.dist.isClient()) {
            modEventBus.addListener(this::clientSetup);
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(this::onClientLogout);
        }
    }

    /**
     * Drops the screens held for a level that is unloading. Only Level instances qualify; other
     * LevelAccessor kinds are ignored.
     */
    private void onLevelUnload(net.neoforged.neoforge.event.level.LevelEvent.Unload event) {
        if (event.getLevel() instanceof net.minecraft.world.level.Level level) {
            net.zalrivik.bettertiles.structure.screen.ScreenManager.clearLevel(level);
            // Channel registry cleared only on full server shutdown (see onServerStopping)
        }
    }

    /**
     * Full server shutdown is the only point where all screen channels and both per-player
     * managers are reset, so nothing carries over into the next world loaded in the same process.
     */
    private void onServerStopping(net.neoforged.neoforge.event.server.ServerStoppingEvent event) {
        // Clear ALL channels on server shutdown
        net.zalrivik.bettertiles.structure.screen.ScreenManager.clearAll();
        net.zalrivik.bettertiles.compat.cc.screen.PlayerScreenServerManager.cleanup();
        net.zalrivik.bettertiles.compat.cc.input.PlayerInputServerManager.cleanup();
    }

    /**
     * On logout the client empties its screen manager, frees the screen textures and clears its
     * player screens, so a later join starts with none of the previous world's state.
     */
    private void onClientLogout(net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingOut event) {
        net.zalrivik.bettertiles.structure.screen.ScreenManager.clearAll();
        net.zalrivik.bettertiles.client.screen.BetterTilesScreenClientHandler.cleanupAllClientTextures();
        net.zalrivik.bettertiles.client.screen.PlayerScreenClientManager.cleanup();
    }

    /**
     * Registers every custom packet type with its codec and handler. The version string "1" is
     * what NeoForge compares between client and server for this mod's channel. Every handler body
     * goes through enqueueWork, so world and structure access happen on the game thread.
     */
    private void registerPayloads(net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent event) {
        final net.neoforged.neoforge.network.registration.PayloadRegistrar registrar = event.registrar("1");

        registrar.playToServer(
            net.zalrivik.bettertiles.network.ScreenChannelPayload.TYPE,
            net.zalrivik.bettertiles.network.ScreenChannelPayload.STREAM_CODEC,
            (payload, context) -> {
                // Sets a screen's channel and, optionally, its facing. The structure is found from
                // the location tag in the sender's own level, and the change applies only if the
                // sender is within reach of the screen's centre.
                context.enqueueWork(() -> {
                    net.minecraft.world.entity.player.Player player = context.player();
                    if (player == null) return;
                    try {
                        team.creative.littletiles.common.math.location.StructureLocation loc = new team.creative.littletiles.common.math.location.StructureLocation(payload.locationTag());
                        team.creative.littletiles.common.structure.LittleStructure struct = loc.find(player.level());
                        if (struct instanceof net.zalrivik.bettertiles.structure.screen.BetterTilesScreen screen) {
                            var sBox = screen.getSurroundingBox();
                            if (sBox == null) {
                                LOGGER.warn("[BETILES-SERVER] Channel update failed: sBox is null");
                                return;
                            }
                            net.minecraft.world.phys.AABB aabb = sBox.getAABB();
                            net.minecraft.world.phys.Vec3 worldPos = aabb.getCenter();
                            net.minecraft.world.level.Level slv = screen.getStructureLevel();
                            // When the screen sits in an orientated (animated) level, its local
                            // centre is carried through that level's origin pose into world
                            // coordinates before the distance test.
                            if (slv instanceof team.creative.creativecore.common.level.IOrientatedLevel orientated) {
                                worldPos = orientated.getOrigin().pose().transform(worldPos);
                            }
                            // Range is the screen's interactionRange, or 256 when it is zero or
                            // less, plus 4 and half the box diagonal. Example: a box of 2 x 1 x
                            // 0.0625 gives a half diagonal of about 1.118. With range 0 that makes
                            // maxRange about 261.118, so the squared limit is about 68183.
                            double halfDiagonal = Math.sqrt(aabb.getXsize() * aabb.getXsize() + aabb.getYsize() * aabb.getYsize() + aabb.getZsize() * aabb.getZsize()) / 2.0;
                            double maxRange = (screen.interactionRange > 0 ? screen.interactionRange : 256.0) + 4.0 + halfDiagonal;
                            double distSq = player.getEyePosition().distanceToSqr(worldPos);
                            if (distSq > maxRange * maxRange) {
                                LOGGER.warn("[BETILES-SERVER] Channel update rejected: distSq={} exceeds maxRangeSq={}", distSq, maxRange * maxRange);
                                return;
                            }
                            screen.setChannel(payload.channel());
                            // The facing ordinal is bounds-checked against Facing.values(). A
                            // value such as -1 leaves the facing as it was, while the channel set
                            // just above still applies.
                            if (payload.facingOrdinal() >= 0 && payload.facingOrdinal() < team.creative.creativecore.common.util.math.base.Facing.values().length) {
                                screen.setFacing(team.creative.creativecore.common.util.math.base.Facing.values()[payload.facingOrdinal()]);
                            }
                        }
                    } catch (Exception e) {
                        LOGGER.error("[BETILES-SERVER] Failed to update screen channel from packet", e);
                    }
                });
            }
        );

        registrar.playToServer(
            net.zalrivik.bettertiles.network.ScreenTouchPayload.TYPE,
            net.zalrivik.bettertiles.network.ScreenTouchPayload.STREAM_CODEC,
            (payload, context) -> {
                // Forwards a touch on a screen. The target is the first screen registered for the
                // packet's channel, not a location, and the touch is accepted only if the touched
                // point is in the same dimension and within range of the player's eyes.
                context.enqueueWork(() -> {
                    net.minecraft.world.entity.player.Player player = context.player();
                    if (player == null) return;

                    net.zalrivik.bettertiles.structure.screen.BetterTilesScreen screen = net.zalrivik.bettertiles.structure.screen.ScreenManager.findFirst(payload.channel());
                    if (screen != null) {
                        try {
                            // Reconstruct the touch position from normalized coords for distance check
                            var sBox = screen.getSurroundingBox();
                            if (sBox != null) {
                                net.minecraft.world.phys.AABB aabb = sBox.getAABB();
                                team.creative.creativecore.common.util.math.base.Facing effFacing = screen.getEffectiveFacing(aabb);
                                // The normalised u,v from the packet are mapped onto the screen's
                                // effective face, giving the exact touched point rather than the
                                // box centre.
                                net.minecraft.world.phys.Vec3 localPos = net.zalrivik.bettertiles.structure.screen.BetterTilesScreen.calculateWorldPos(effFacing, aabb, payload.normU(), payload.normV());
                                net.minecraft.world.phys.Vec3 worldPos = localPos;
                                net.minecraft.world.level.Level slv = screen.getStructureLevel();
                                if (slv instanceof team.creative.creativecore.common.level.IOrientatedLevel orientated) {
                                    worldPos = orientated.getOrigin().pose().transform(localPos);
                                }
                                double distSq = player.getEyePosition().distanceToSqr(worldPos);
                                // No half-diagonal allowance is added here because the distance is
                                // measured to the touched point itself. Example: interactionRange
                                // 16 gives maxRange 20 and a squared limit of 400.
                                double maxRange = (screen.interactionRange > 0 ? screen.interactionRange : 256.0) + 4.0;
                                // A touch fails this test when the screen's level is null, when it
                                // is in another dimension, or when it is out of range. The warning
                                // below reports distance figures in every one of these cases.
                                if (slv != null && slv.dimension().equals(player.level().dimension()) && distSq <= maxRange * maxRange) {
                                    net.zalrivik.bettertiles.structure.screen.BetterTilesScreen.TouchEvent touch = new net.zalrivik.bettertiles.structure.screen.BetterTilesScreen.TouchEvent(
                                        payload.touchType(), payload.pixelX(), payload.pixelY(), payload.normU(), payload.normV(), payload.button(), player
                                    );
                                    // The touch first goes to every handler ScreenManager keeps
                                    // for the channel. It then goes straight to the listeners
                                    // attached to the screen that findFirst returned.
                                    net.zalrivik.bettertiles.structure.screen.ScreenManager.dispatchTouchEvent(payload.channel(), touch);
                                    for (java.util.function.Consumer<net.zalrivik.bettertiles.structure.screen.BetterTilesScreen.TouchEvent> l : screen.touchListeners) {
                                        l.accept(touch);
                                    }
                                } else {
                                    LOGGER.warn("[BETILES-SERVER] Touch rejected for ch='{}': distSq={} exceeds maxRangeSq={}", payload.channel(), distSq, maxRange * maxRange);
                                }
                            } else {
                                LOGGER.warn("[BETILES-SERVER] Touch failed for ch='{}': sBox is null", payload.channel());
                            }
                        } catch (Exception e) {
                            LOGGER.error("[BETILES-SERVER] Error handling ScreenTouchPayload for ch='{}'", payload.channel(), e);
                        }
                    } else {
                        LOGGER.warn("[BETILES-SERVER] No screen found on server for ch='{}'", payload.channel());
                    }
                });
            }
        );

        // --- Player Screen Manager Packets ---

        // Client → Server: client reports its screen resolution and GUI scale
        registrar.playToServer(
            net.zalrivik.bettertiles.network.PlayerScreenClientInfoPayload.TYPE,
            net.zalrivik.bettertiles.network.PlayerScreenClientInfoPayload.STREAM_CODEC,
            (payload, context) -> {
                context.enqueueWork(() -> {
                    net.minecraft.world.entity.player.Player player = context.player();
                    // Only server players are recorded. The client's resolution and GUI scale are
                    // stored under its UUID for later use by the player screen manager.
                    if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
                        net.zalrivik.bettertiles.compat.cc.screen.PlayerScreenServerManager.updateClientInfo(
                            sp.getUUID(),
                            new net.zalrivik.bettertiles.compat.cc.screen.PlayerScreenServerManager.ClientScreenInfo(
                                payload.screenWidth(), payload.screenHeight(),
                                payload.guiScale(), payload.guiScaledWidth(), payload.guiScaledHeight()
                            )
                        );
                    }
                });
            }
        );

        // Server → Client: full state update
        registrar.playToClient(
            net.zalrivik.bettertiles.network.PlayerScreenUpdatePayload.TYPE,
            net.zalrivik.bettertiles.network.PlayerScreenUpdatePayload.STREAM_CODEC,
            (payload, context) -> {
                context.enqueueWork(() -> {
                    // Each client-bound handler checks the distribution before touching client
                    // manager classes, so those classes are never reached in a server runtime.
                    if (net.neoforged.fml.loading.FMLEnvironment.dist.isClient()) {
                        net.zalrivik.bettertiles.client.screen.PlayerScreenClientManager.handleUpdate(payload);
                    }
                });
            }
        );

        // Server → Client: remove a screen
        registrar.playToClient(
            net.zalrivik.bettertiles.network.PlayerScreenRemovePayload.TYPE,
            net.zalrivik.bettertiles.network.PlayerScreenRemovePayload.STREAM_CODEC,
            (payload, context) -> {
                context.enqueueWork(() -> {
                    if (net.neoforged.fml.loading.FMLEnvironment.dist.isClient()) {
                        net.zalrivik.bettertiles.client.screen.PlayerScreenClientManager.handleRemove(payload);
                    }
                });
            }
        );

        // Server -> Client: set mouse locked/unlocked
        registrar.playToClient(
            net.zalrivik.bettertiles.network.PlayerMouseLockPayload.TYPE,
            net.zalrivik.bettertiles.network.PlayerMouseLockPayload.STREAM_CODEC,
            (payload, context) -> {
                context.enqueueWork(() -> {
                    if (net.neoforged.fml.loading.FMLEnvironment.dist.isClient()) {
                        net.zalrivik.bettertiles.client.mouse.PlayerMouseClientManager.setMouseUnlocked(payload.unlocked());
                    }
                });
            }
        );

        // Client -> Server: report current cursor position
        registrar.playToServer(
            net.zalrivik.bettertiles.network.PlayerCursorPosPayload.TYPE,
            net.zalrivik.bettertiles.network.PlayerCursorPosPayload.STREAM_CODEC,
            (payload, context) -> {
                context.enqueueWork(() -> {
                    net.minecraft.world.entity.player.Player player = context.player();
                    // The cursor position is stored per player UUID, just as the screen info above
                    // is.
                    if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
                        net.zalrivik.bettertiles.compat.cc.screen.PlayerScreenServerManager.updateCursorPos(
                            sp.getUUID(), payload.xpos(), payload.ypos());
                    }
                });
            }
        );

        // --- Input Interception Packets ---

        // Server -> Client: block/unblock global input
        registrar.playToClient(
            net.zalrivik.bettertiles.network.PlayerInputBlockPayload.TYPE,
            net.zalrivik.bettertiles.network.PlayerInputBlockPayload.STREAM_CODEC,
            (payload, context) -> {
                context.enqueueWork(() -> {
                    if (net.neoforged.fml.loading.FMLEnvironment.dist.isClient()) {
                        net.zalrivik.bettertiles.client.input.PlayerInputClientManager.handleBlock(payload);
                    }
                });
            }
        );

        // Server -> Client: subscribe/unsubscribe to specific input events
        registrar.playToClient(
            net.zalrivik.bettertiles.network.PlayerInputListenPayload.TYPE,
            net.zalrivik.bettertiles.network.PlayerInputListenPayload.STREAM_CODEC,
            (payload, context) -> {
                context.enqueueWork(() -> {
                    if (net.neoforged.fml.loading.FMLEnvironment.dist.isClient()) {
                        net.zalrivik.bettertiles.client.input.PlayerInputClientManager.handleListen(payload);
                    }
                });
            }
        );

        // Server -> Client: simulate a raw input event
        registrar.playToClient(
            net.zalrivik.bettertiles.network.PlayerInputSimulatePayload.TYPE,
            net.zalrivik.bettertiles.network.PlayerInputSimulatePayload.STREAM_CODEC,
            (payload, context) -> {
                context.enqueueWork(() -> {
                    if (net.neoforged.fml.loading.FMLEnvironment.dist.isClient()) {
                        net.zalrivik.bettertiles.client.input.PlayerInputClientManager.handleSimulate(payload);
                    }
                });
            }
        );

        // Client -> Server: report intercepted input event
        registrar.playToServer(
            net.zalrivik.bettertiles.network.PlayerInputEventPayload.TYPE,
            net.zalrivik.bettertiles.network.PlayerInputEventPayload.STREAM_CODEC,
            (payload, context) -> {
                context.enqueueWork(() -> {
                    net.minecraft.world.entity.player.Player player = context.player();
                    if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
                        // Intercepted input from the client goes to the server input manager
                        // together with the sending ServerPlayer.
                        net.zalrivik.bettertiles.compat.cc.input.PlayerInputServerManager.dispatchInputEvent(sp, payload);
                    }
                });
            }
        );

        // Client -> Server: report global mouse state
        registrar.playToServer(
            net.zalrivik.bettertiles.network.PlayerGlobalMouseStatePayload.TYPE,
            net.zalrivik.bettertiles.network.PlayerGlobalMouseStatePayload.STREAM_CODEC,
            (payload, context) -> {
                context.enqueueWork(() -> {
                    net.minecraft.world.entity.player.Player player = context.player();
                    if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
                        // The same unlocked flag is both recorded as per-player state and
                        // forwarded as a mouse-lock event to the input manager.
                        net.zalrivik.bettertiles.compat.cc.screen.PlayerScreenServerManager.updateGlobalMouseUnlocked(
                            sp.getUUID(), payload.unlocked());
                        net.zalrivik.bettertiles.compat.cc.input.PlayerInputServerManager.dispatchMouseLockEvent(
                            sp, payload.unlocked());
                    }
                });
            }
        );
    }

    private void commonSetup(net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent event) {
        // The ComputerCraft integration is started only when a mod with id computercraft is
        // loaded, so its classes are initialised only in that case.
        if (net.neoforged.fml.ModList.get().isLoaded("computercraft")) {
            net.zalrivik.bettertiles.compat.cc.BetterTilesCCIntegration.init();
        }
    }

    /**
     * Capability registration is gated on the same mod check as commonSetup, keeping both halves
     * of the integration in step.
     */
    private void registerCapabilities(net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent event) {
        if (net.neoforged.fml.ModList.get().isLoaded("computercraft")) {
            net.zalrivik.bettertiles.compat.cc.BetterTilesCCIntegration.registerCapabilities(event);
        }
    }

    private void registerCommands(net.neoforged.neoforge.event.RegisterCommandsEvent event) {
        // Runs each time the game bus fires RegisterCommandsEvent, handing the dispatcher and
        // build context to the command class.
        net.zalrivik.bettertiles.command.BetterTilesCommand.register(event.getDispatcher(), event.getBuildContext());
    }

    private void clientSetup(net.neoforged.fml.event.lifecycle.FMLClientSetupEvent event) {
        // enqueueWork runs this after parallel mod loading, on the main thread. It fills static
        // hooks that common-side classes call to reach client code: the display tool helper, the
        // channel GUI opener, the dirty notifier and the resource provider.
        event.enqueueWork(() -> {
            DisplayToolItem.HELPER = new DisplayToolClientHelper();
            net.zalrivik.bettertiles.structure.screen.BetterTilesScreen.CLIENT_CHANNEL_GUI_OPENER = net.zalrivik.bettertiles.client.screen.BetterTilesScreenClientHandler::openChannelGui;
            net.zalrivik.bettertiles.structure.screen.BetterTilesScreen.CLIENT_CHANNEL_DIRTY_NOTIFIER = net.zalrivik.bettertiles.client.screen.BetterTilesScreenClientHandler::markChannelDirty;
            net.zalrivik.bettertiles.compat.cc.BetterTilesTextureAPI.CLIENT_RESOURCE_PROVIDER = net.zalrivik.bettertiles.client.ClientResourceHelper::open;
            // Client structures are initialised after the hooks are in place, and the tick
            // listeners and the player screen manager are added to the game bus only from here.
            BetterTilesClientStructures.initClient();
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(net.zalrivik.bettertiles.client.BetterTilesClientLight::onClientTick);
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(BetterTilesClientInteraction::onClientTick);
            // Register the player screen manager on the game event bus
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(net.zalrivik.bettertiles.client.screen.PlayerScreenClientManager.class);
        });
    }
}
