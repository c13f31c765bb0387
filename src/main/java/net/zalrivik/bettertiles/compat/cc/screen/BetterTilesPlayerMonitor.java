package net.zalrivik.bettertiles.compat.cc.screen;

import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.peripheral.IPeripheral;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.zalrivik.bettertiles.network.PlayerScreenRemovePayload;

/**
 * Virtual peripheral that gives Lua direct control of a player's HUD overlay.
 * 
 * <p>Wraps one or more PlayerScreenLayer objects and resolves to one or more
 * target players (either a specific UUID or "@a" for all players).
 * Layers created via addLayer() are synced to clients; removal is sent to clients too.</p>
 * 
 * <p>Lua usage: pm.addLayer("main"), pm.getLayer("main"), pm.removeLayer("main").</p>
 * 
 * <p><b>Thread Safety:</b> Layers are kept in a concurrent map.</p>
 */
public class BetterTilesPlayerMonitor implements IPeripheral {

    private final UUID playerUUID;
    private final String playerName;
    private final boolean isAllPlayers;

    // Layer tracking: name -> PlayerScreenLayer.
    // Maintains a canonical mapping so multiple Lua calls to getLayer() return the same object.
    private final Map<String, PlayerScreenLayer> layers = new ConcurrentHashMap<>();

    // Unlink state (prevent use after disconnection)
    private boolean unlinked = false;

    /**
     * Create a monitor bound to a player or broadcast target.
     * 
     * @param playerUUID UUID of target player (may be null)
     * @param playerName Player name, or "@a" (case-insensitive) for all players
     */
    public BetterTilesPlayerMonitor(@Nullable UUID playerUUID, String playerName) {
        this.playerUUID = playerUUID;
        this.playerName = playerName;
        // The match ignores case, so "@A" also broadcasts; in that mode resolveTargets ignores any
        // UUID.
        this.isAllPlayers = "@a".equalsIgnoreCase(playerName);
    }

    /**
     * Get list of online players matching this monitor's target.
     * 
     * <p>Resolves "@a" or a specific UUID to actual ServerPlayer objects.</p>
     * 
     * @return List of online players, or empty if none match
     */
    public List<ServerPlayer> resolveTargets() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return Collections.emptyList();
        
        if (isAllPlayers) {
            // Copying gives the caller a list that later joins or leaves do not change.
            return new ArrayList<>(server.getPlayerList().getPlayers());
        } else if (playerUUID != null) {
            ServerPlayer p = server.getPlayerList().getPlayer(playerUUID);
            // An offline target gives an empty list, so sends to that player reach nobody.
            return p != null ? List.of(p) : Collections.emptyList();
        }
        // Neither "@a" nor a UUID means there is no one to send to.
        return Collections.emptyList();
    }

    /**
     * Get the specific player UUID this monitor targets.
     * 
     * @return Target player UUID, or null if none was given
     */
    public UUID getPlayerUUID() {
        return playerUUID;
    }

    /**
     * Get the player name or broadcast pattern (@a) this monitor targets.
     * 
     * @return Player name or "@a" for broadcast
     */
    public String getPlayerName() {
        return playerName;
    }

    /**
     * Check if this monitor is in broadcast mode (targets all players).
     * 
     * @return true if targets @a (all players), false if targeting a specific player
     */
    public boolean isAllPlayers() {
        return isAllPlayers;
    }

    /**
     * Validate that this monitor is still linked to a computer (not unlinked).
     * 
     * @throws LuaException if monitor has been unlinked
     */
    private void checkLinked() throws LuaException {
        if (unlinked) throw new LuaException("Monitor is unlinked from computer");
    }

    /**
     * Return the peripheral type string exposed to Lua.
     * 
     * @return "player_screen"
     */
    @Nonnull
    @Override
    public String getType() {
        return "player_screen";
    }

    /**
     * Check equality for other monitor instances.
     * 
     * <p>Two monitors are equal if they target the same player (by UUID and broadcast mode).</p>
     * 
     * @param other Other peripheral to compare
     * @return true if both monitors target the same player
     */
    @Override
    public boolean equals(@Nullable IPeripheral other) {
        // playerName and layers are not compared, so two broadcast monitors with null UUIDs are
        // equal.
        return this == other || other instanceof BetterTilesPlayerMonitor bpm
                && Objects.equals(bpm.playerUUID, playerUUID) && bpm.isAllPlayers == isAllPlayers;
    }

    // ================= LUA API =================

    /**
     * Create a new HUD layer or return an existing one by name.
     * 
     * <p>The layer is registered in the canonical map and synced to the target
     * clients. Subsequent calls with the same name return the cached object.</p>
     * 
     * <p>Lua: local layer = pm.addLayer("status")</p>
     * 
     * @param name Layer identifier (must be non-empty)
     * @return {PlayerScreenLayer} Canvas object for drawing text/elements
     * @throws LuaException if monitor is unlinked or name is invalid
     */
    @LuaFunction
    public final Object[] addLayer(String name) throws LuaException {
        checkLinked();
        // Whitespace-only names are rejected, and " main " and "main" name the same layer.
        if (name == null || name.trim().isEmpty()) {
            throw new LuaException("Layer name cannot be empty");
        }
        String key = name.trim();
        // computeIfAbsent keeps one object per key, so a repeated addLayer returns the existing
        // layer rather than replacing it.
        PlayerScreenLayer layer = layers.computeIfAbsent(key, k -> new PlayerScreenLayer(k, this));
        // The sync runs on every call, including when the layer already existed.
        layer.syncToClient();
        return new Object[]{layer};
    }

    /**
     * Retrieve a layer by name.
     * 
     * <p>Lua: local layer = pm.getLayer("main")</p>
     * 
     * @param name Layer name
     * @return {PlayerScreenLayer | null} Layer object, or null if not found
     * @throws LuaException if monitor is unlinked
     */
    @LuaFunction
    public final Object[] getLayer(String name) throws LuaException {
        checkLinked();
        // A null name gives nil here instead of an error as addLayer does.
        if (name == null) return new Object[]{null};
        PlayerScreenLayer layer = layers.get(name.trim());
        return new Object[]{layer};
    }

    /**
     * Delete a layer from the monitor and all clients.
     * 
     * <p>Lua: pm.removeLayer("status")</p>
     * 
     * @param name Layer name to remove
     * @return true if layer was removed, false if not found
     * @throws LuaException if monitor is unlinked
     */
    @LuaFunction
    public final boolean removeLayer(String name) throws LuaException {
        checkLinked();
        if (name == null) return false;
        String key = name.trim();
        
        PlayerScreenLayer removed = layers.remove(key);
        if (removed != null) {
            removed.markUnlinked();
            // Notify all target clients to remove the layer
            List<ServerPlayer> targets = resolveTargets();
            for (ServerPlayer player : targets) {
                // The packet carries the trimmed key, the same one the layer was created under.
                PacketDistributor.sendToPlayer(player, new PlayerScreenRemovePayload(key));
            }
            return true;
        }
        return false;
    }

    /**
     * Enumerate all active layers.
     * 
     * <p>Lua: local layers = pm.listLayers()</p>
     * 
     * @return Map of {1-indexed key -> layer name} for all active layers
     * @throws LuaException if monitor is unlinked
     */
    @LuaFunction
    public final Map<Double, String> listLayers() throws LuaException {
        checkLinked();
        Map<Double, String> result = new HashMap<>();
        // Keys follow ConcurrentHashMap iteration order, not creation order; three layers give
        // keys 1.0, 2.0 and 3.0. Double keys make the result index like a Lua array.
        double idx = 1;
        for (String k : layers.keySet()) result.put(idx++, k);
        return result;
    }

    /**
     * Get the effective client screen information for this monitor.
     * 
     * <p>If a player UUID is set, returns that player's screen info.
     * Otherwise uses the first online player in the target list.</p>
     * 
     * @return ClientScreenInfo for the chosen player
     */
    public PlayerScreenServerManager.ClientScreenInfo getEffectiveClientInfo() {
        // A set UUID wins even in broadcast mode; otherwise the first online target is used, and
        // null is passed when nobody is online.
        if (playerUUID != null) {
            return PlayerScreenServerManager.getClientInfo(playerUUID);
        }
        List<ServerPlayer> targets = resolveTargets();
        if (!targets.isEmpty()) {
            return PlayerScreenServerManager.getClientInfo(targets.get(0).getUUID());
        }
        return PlayerScreenServerManager.getClientInfo(null);
    }

    // ================= UNLINK HANDLING =================

    /**
     * Mark this monitor as unlinked from the computer.
     * 
     * <p>After unlink, the layer functions throw an error.</p>
     */
    @LuaFunction
    public final void unlink() throws LuaException {
        // This only sets the flag: existing layers stay in the map and on clients, and later layer
        // calls throw.
        unlinked = true;
    }
}
