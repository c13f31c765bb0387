package net.zalrivik.bettertiles.compat.cc.input;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.zalrivik.bettertiles.compat.cc.WorldAnalyzerPeripheral;
import net.zalrivik.bettertiles.network.PlayerInputEventPayload;

/**
 * Server-side registry for forwarding player input events from clients to
 * CC:Tweaked peripherals (ComputerCraft compat).
 * 
 * <p>Manages subscription mapping (PlayerUUID -> Set of Peripherals) to route incoming
 * input events to the matching WorldAnalyzerPeripherals. Peripherals registered
 * with a null player UUID receive input events from every player.</p>
 * 
 * <p><b>Thread Safety:</b>
 * Concurrent collections are used for all registries.</p>
 * 
 * @see WorldAnalyzerPeripheral#queueMouseLockEvent(String, boolean)
 */
public class PlayerInputServerManager {

    // Map: PlayerUUID -> Set of peripherals listening to that player's events
    // Used for targeted forwarding (client -> specific peripherals).
    private static final Map<UUID, Set<WorldAnalyzerPeripheral>> LISTENERS = new ConcurrentHashMap<>();
    /**
     * Peripherals added with a null player UUID; they receive every player's input events.
     */
    private static final Set<WorldAnalyzerPeripheral> BROADCAST_LISTENERS = ConcurrentHashMap.newKeySet();

    // Registry of ALL active peripherals (for mouse lock broadcasting).
    private static final Set<WorldAnalyzerPeripheral> ACTIVE_PERIPHERALS = ConcurrentHashMap.newKeySet();

    /**
     * Register a peripheral as active (used for mouse lock broadcasting).
     */
    public static void registerActivePeripheral(WorldAnalyzerPeripheral peripheral) {
        ACTIVE_PERIPHERALS.add(peripheral);
    }

    /**
     * Add a peripheral as a listener for player input events.
     * 
     * <p>With a player UUID, the peripheral receives input events from that player only;
     * with null, it receives input events from all players.</p>
     * 
     * @param playerUuid Target player UUID, or null for all players
     * @param peripheral Peripheral to receive future input events
     */
    public static void addListener(UUID playerUuid, WorldAnalyzerPeripheral peripheral) {
        if (playerUuid == null) {
            BROADCAST_LISTENERS.add(peripheral);
        } else {
            // compute is atomic on ConcurrentHashMap, so concurrent first registrations
            // for one player share a single set.
            LISTENERS.compute(playerUuid, (u, s) -> {
                Set<WorldAnalyzerPeripheral> target = s != null ? s : ConcurrentHashMap.newKeySet();
                target.add(peripheral);
                return target;
            });
        }
    }

    /**
     * Remove a peripheral from the listeners for a specific player (or from the
     * all-players listeners when the UUID is null).
     * 
     * @param playerUuid Target player UUID, or null for all players
     * @param peripheral Peripheral to stop receiving events for
     */
    public static void removeListener(UUID playerUuid, WorldAnalyzerPeripheral peripheral) {
        if (playerUuid == null) {
            BROADCAST_LISTENERS.remove(peripheral);
        } else {
            LISTENERS.computeIfPresent(playerUuid, (u, set) -> {
                set.remove(peripheral);
                // An emptied set is dropped so the map keeps only players that still have
                // listeners.
                return set.isEmpty() ? null : set;
            });
        }
    }

    /**
     * Remove a peripheral completely from ALL structures.
     * 
     * @param peripheral Peripheral to remove
     */
    public static void removePeripheral(WorldAnalyzerPeripheral peripheral) {
        ACTIVE_PERIPHERALS.remove(peripheral);
        BROADCAST_LISTENERS.remove(peripheral);
        // This scans every player's set because the peripheral may have been added under several
        // UUIDs.
        for (Set<WorldAnalyzerPeripheral> set : LISTENERS.values()) {
            set.remove(peripheral);
        }
    }

    /**
     * Dispatch an input event from a client to all registered listeners.
     * 
     * <p><b>Routing Strategy:</b>
     * Queues the event on each peripheral listening to that player, then on each
     * peripheral listening to all players.</p>
     * 
     * @param player Server player who generated the input
     * @param payload Event data (input details)
     */
    public static void dispatchInputEvent(ServerPlayer player, PlayerInputEventPayload payload) {
        // The player's name, not the UUID, is what peripherals receive as the event source; it is
        // read once for all listeners.
        String playerName = player.getGameProfile().getName();
        // Direct listeners for this player
        Set<WorldAnalyzerPeripheral> direct = LISTENERS.getOrDefault(player.getUUID(), Collections.emptySet());
        for (WorldAnalyzerPeripheral p : direct) {
            p.queuePlayerInputEvent(playerName, payload.mode(), payload.name(), payload.state(), payload.delta());
        }
        // Broadcast listeners
        for (WorldAnalyzerPeripheral p : BROADCAST_LISTENERS) {
            p.queuePlayerInputEvent(playerName, payload.mode(), payload.name(), payload.state(), payload.delta());
        }
    }

    /**
     * Dispatch a mouse lock/unlock state change from a client.
     * 
     * <p><b>Broadcasting Strategy:</b>
     * The state change is sent to ALL active peripherals.</p>
     * 
     * @param player Server player who locked/unlocked the mouse
     * @param unlocked true if mouse was freed, false if locked
     */
    public static void dispatchMouseLockEvent(ServerPlayer player, boolean unlocked) {
        String playerName = player.getGameProfile().getName();
        // Broadcast to all active peripherals
        for (WorldAnalyzerPeripheral p : ACTIVE_PERIPHERALS) {
            // This goes only to peripherals passed to registerActivePeripheral; being a listener
            // via addListener is not enough.
            p.queueMouseLockEvent(playerName, unlocked);
        }
    }

    /**
     * Clear all listeners and active peripherals.
     */
    public static void cleanup() {
        // After this, peripherals get nothing until they register again.
        LISTENERS.clear();
        BROADCAST_LISTENERS.clear();
        ACTIVE_PERIPHERALS.clear();
    }
}
