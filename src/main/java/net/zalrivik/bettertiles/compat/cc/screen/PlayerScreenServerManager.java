/*
 * Keeps server-wide, per-player screen state in static concurrent maps keyed by player UUID: one
 * monitor per player, the latest reported client screen size, mouse-unlock flags and cursor
 * positions, plus one shared broadcast monitor. Update methods store the latest values, getters
 * fall back to fixed defaults for unknown players, and cleanup empties the per-player maps.
 */
package net.zalrivik.bettertiles.compat.cc.screen;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class PlayerScreenServerManager {
    private static final Map<UUID, BetterTilesPlayerMonitor> MONITORS = new ConcurrentHashMap<>();

    private static volatile BetterTilesPlayerMonitor BROADCAST_MONITOR = null;

    public static void updateClientInfo(UUID playerUuid, ClientScreenInfo info) {
        CLIENT_INFO.put(playerUuid, info);
    }

    public static ClientScreenInfo getClientInfo(UUID playerUuid) {
        if (playerUuid != null) {
            ClientScreenInfo info = CLIENT_INFO.get(playerUuid);
            if (info != null) {
                return info;
            }
        }
        // Unknown or null players get a 1920x1080 screen at GUI scale 2, that is a 960x540 GUI
        // area; a new object is returned each time.
        return new ClientScreenInfo(1920, 1080, 2.0D, 960, 540);
    }

    public static BetterTilesPlayerMonitor getOrCreateMonitor(ServerPlayer player) {
        // computeIfAbsent makes creation atomic, so concurrent callers for one UUID get the same
        // monitor.
        return MONITORS.computeIfAbsent(player.getUUID(), uuid -> new BetterTilesPlayerMonitor(uuid, player.getGameProfile().getName()));
    }

    public static BetterTilesPlayerMonitor getOrCreateBroadcastMonitor() {
        // Double-checked lazy creation; the volatile field lets the unsynchronised first read see
        // a fully built monitor.
        if (BROADCAST_MONITOR == null) {
            synchronized (PlayerScreenServerManager.class) {
                if (BROADCAST_MONITOR == null) {
                    BROADCAST_MONITOR = new BetterTilesPlayerMonitor(null, "@a");
                }
            }
        }
        return BROADCAST_MONITOR;
    }

    public static ServerPlayer findOnlinePlayer(UUID uuid) {
        // Returns null when no server is running or the player is not online.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            return server.getPlayerList().getPlayer(uuid);
        }
        return null;
    }

    public static ServerPlayer findOnlinePlayerByName(String name) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            return server.getPlayerList().getPlayerByName(name);
        }
        return null;
    }

    public static void cleanup() {
        MONITORS.clear();
        // BROADCAST_MONITOR is not cleared here
        MOUSE_UNLOCKED.clear();
        GLOBAL_MOUSE_UNLOCKED.clear();
        CURSOR_POS.clear();
        CLIENT_INFO.clear();
    }

    private static final Map<UUID, Boolean> MOUSE_UNLOCKED = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> GLOBAL_MOUSE_UNLOCKED = new ConcurrentHashMap<>();
    private static final Map<UUID, double[]> CURSOR_POS = new ConcurrentHashMap<>();

    public static void setMouseUnlocked(ServerPlayer player, boolean unlocked) {
        MOUSE_UNLOCKED.put(player.getUUID(), unlocked);
        // The flag is stored before the lock payload is sent to that player.
        PacketDistributor.sendToPlayer(player, new net.zalrivik.bettertiles.network.PlayerMouseLockPayload(unlocked));
    }

    public static boolean isMouseUnlocked(UUID uuid) {
        return MOUSE_UNLOCKED.getOrDefault(uuid, false);
    }

    public static void updateGlobalMouseUnlocked(UUID uuid, boolean unlocked) {
        // Only records the value; unlike setMouseUnlocked nothing is sent.
        GLOBAL_MOUSE_UNLOCKED.put(uuid, unlocked);
    }

    public static boolean isMouseUnlockedGlobally(UUID uuid) {
        return GLOBAL_MOUSE_UNLOCKED.getOrDefault(uuid, false);
    }

    public static void updateCursorPos(UUID uuid, double xpos, double ypos) {
        CURSOR_POS.put(uuid, new double[] { xpos, ypos });
    }

    public static double[] getCursorPos(UUID uuid) {
        // Unknown players read as (0, 0); the default array is allocated on every call.
        return CURSOR_POS.getOrDefault(uuid, new double[]{0.0D, 0.0D});
    }

    public record ClientScreenInfo(int screenWidth, int screenHeight, double guiScale, int guiScaledWidth, int guiScaledHeight) {}
    private static final Map<UUID, ClientScreenInfo> CLIENT_INFO = new ConcurrentHashMap<>();
}
