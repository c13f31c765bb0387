/*
 * Keeps a process-wide registry of screens grouped by trimmed channel name, together with one
 * monitor object per channel, touch listeners per channel and a per-channel set of remembered
 * screen positions. When a screen joins a channel, it takes the pixel buffer of that channel's
 * virtual monitor or, failing that, of a screen already on the channel, so every screen on a
 * channel draws the same buffer object. Removed main blocks are pruned lazily whenever the screen
 * sets are read or a screen registers. Remembered positions are only dropped by unregister or
 * updateChannel, so a channel can still be listed and located after its live screens are gone.
 */
package net.zalrivik.bettertiles.structure.screen;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.zalrivik.bettertiles.compat.cc.BetterTilesVirtualMonitor;
import net.zalrivik.bettertiles.signal.StructureChannelLocation;

public class ScreenManager {
    /**
     * Values are concurrent sets, and an empty set has its key dropped through computeIfPresent,
     * so readers never see a key mapped to an empty set for long.
     */
    private static final Map<String, Set<BetterTilesScreen>> SCREENS_BY_CHANNEL = new ConcurrentHashMap<>();
    private static final Set<BetterTilesScreen> ALL_SCREENS = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private static final Map<String, Object> MONITORS_BY_CHANNEL = new ConcurrentHashMap<>();
    private static final Map<String, List<Consumer<BetterTilesScreen.TouchEvent>>> TOUCH_LISTENERS = new ConcurrentHashMap<>();
    /**
     * Survives clearAll and clearLevel, which is why getAllChannelNames and getScreenLocations can
     * still report channels whose screens are not loaded.
     */
    private static final Map<String, Set<StructureChannelLocation>> PERSISTENT_LOCATIONS = new ConcurrentHashMap<>();

    public static void registerMonitor(String channel, Object monitor) {
        if (channel == null || channel.trim().isEmpty() || monitor == null) return;
        String ch = channel.trim();
        // Replaces any monitor already stored for the channel, and only a
        // BetterTilesVirtualMonitor with a non-null buffer is pushed into existing screens.
        MONITORS_BY_CHANNEL.put(ch, monitor);

        if (monitor instanceof BetterTilesVirtualMonitor vm) {
            Set<BetterTilesScreen> set = SCREENS_BY_CHANNEL.get(ch);
            if (set != null && vm.pixelBuffer != null) {
                // Принудительно прорастаем буфером во все экраны канала
                for (BetterTilesScreen screen : set) {
                    screen.pixelWidth = vm.pixelWidth;
                    screen.pixelHeight = vm.pixelHeight;
                    screen.pixelBuffer = vm.pixelBuffer;
                    screen.dirty = true;
                }
            }
        }
    }

    public static void unregisterMonitor(String channel, Object monitor) {
        // The two-argument remove only deletes the entry while it still maps to this monitor, so a
        // late unregister from an old monitor leaves a newer one in place.
        if (channel != null) MONITORS_BY_CHANNEL.remove(channel.trim(), monitor);
    }

    public static Object getMonitor(String channel) {
        if (channel == null) return null;
        return MONITORS_BY_CHANNEL.get(channel.trim());
    }

    /**
     * A screen with no main block counts as valid; only a main block that reports removed makes it
     * invalid.
     */
    public static boolean isScreenValid(BetterTilesScreen screen) {
        if (screen == null) return false;
        return !(screen.mainBlock != null && screen.mainBlock.isRemoved());
    }

    public static void register(BetterTilesScreen screen) {
        if (screen == null) return;
        if (screen.mainBlock != null && screen.mainBlock.isRemoved()) return;
        // The screen is flagged and put in the global set even when its channel is blank, and it
        // then simply joins no channel.
        screen.registered = true;
        ALL_SCREENS.add(screen);

        if (screen.channel == null || screen.channel.trim().isEmpty()) return;
        String ch = screen.channel.trim();

        if (screen.mainBlock != null) {
            BlockPos pos = screen.mainBlock.getPos();
            Level l = screen.getStructureLevel();
            // Falls back to the overworld id when the screen has no level, so a remembered
            // location always carries a dimension.
            ResourceLocation dim = (l != null) ? l.dimension().location() : Level.OVERWORLD.location();
            if (pos != null) {
                PERSISTENT_LOCATIONS.computeIfAbsent(ch, k -> Collections.newSetFromMap(new ConcurrentHashMap<>()))
                        .add(new StructureChannelLocation(pos, dim, "Экран"));
            }
        }

        Set<BetterTilesScreen> set = SCREENS_BY_CHANNEL.computeIfAbsent(ch, k -> Collections.newSetFromMap(new ConcurrentHashMap<>()));
        // Prunes screens whose main block is gone before the buffer source is chosen, so a stale
        // screen never lends its buffer.
        set.removeIf(s -> s == null || (s.mainBlock != null && s.mainBlock.isRemoved()));

        // A screen that is already present is left untouched, so registering twice does not resync
        // its buffer.
        if (!set.contains(screen)) {
            Object monObj = getMonitor(ch);
            // The monitor's buffer wins over any screen's; for example, a new screen on a channel
            // with a live virtual monitor and two screens takes the monitor's width, height and
            // buffer.
            if (monObj instanceof BetterTilesVirtualMonitor vm && vm.pixelBuffer != null) {
                screen.pixelWidth = vm.pixelWidth;
                screen.pixelHeight = vm.pixelHeight;
                screen.pixelBuffer = vm.pixelBuffer;
                screen.dirty = true;
            } else if (!set.isEmpty()) {
                // The set is backed by a ConcurrentHashMap, so which existing screen lends its
                // buffer is not fixed by insertion order.
                for (BetterTilesScreen existing : set) {
                    if (existing != screen && existing.pixelBuffer != null) {
                        screen.pixelWidth = existing.pixelWidth;
                        screen.pixelHeight = existing.pixelHeight;
                        screen.pixelBuffer = existing.pixelBuffer;
                        screen.dirty = true;
                        break;
                    }
                }
            }
            // compute re-inserts the local set if another thread dropped the emptied key since
            // computeIfAbsent, so the screen is never added to a set the map no longer holds.
            SCREENS_BY_CHANNEL.compute(ch, (k, v) -> { Set<BetterTilesScreen> s = (v != null) ? v : set; s.add(screen); return s; });
        }
    }

    public static void unregister(BetterTilesScreen screen) {
        if (screen == null) return;
        screen.registered = false;
        ALL_SCREENS.remove(screen);

        // A null channel leaves only the global flag and set changed; a blank channel trims to a
        // key that register never creates.
        if (screen.channel == null) return;
        String ch = screen.channel.trim();

        if (screen.mainBlock != null) {
            BlockPos pos = screen.mainBlock.getPos();
            Set<StructureChannelLocation> locs = PERSISTENT_LOCATIONS.get(ch);
            if (locs != null && pos != null) {
                // Matches on position only, so entries at that position in any dimension are
                // dropped from this channel.
                locs.removeIf(l -> l.pos().equals(pos)); // Удаляем только этот экран
                if (locs.isEmpty()) PERSISTENT_LOCATIONS.remove(ch);
            }
        }

        Set<BetterTilesScreen> set = SCREENS_BY_CHANNEL.get(ch);
        if (set != null) {
            set.remove(screen);
            SCREENS_BY_CHANNEL.computeIfPresent(ch, (k, v) -> v.isEmpty() ? null : v);
        }
    }

    public static void updateChannel(BetterTilesScreen screen, String oldChannel, String newChannel) {
        if (oldChannel != null && !oldChannel.trim().isEmpty()) {
            String oldCh = oldChannel.trim();

            // The old channel is cleaned with the same steps as unregister, but the registered
            // flag and the global set are left alone.
            if (screen != null && screen.mainBlock != null) {
                BlockPos pos = screen.mainBlock.getPos();
                Set<StructureChannelLocation> locs = PERSISTENT_LOCATIONS.get(oldCh);
                if (locs != null && pos != null) {
                    locs.removeIf(l -> l.pos().equals(pos));
                    if (locs.isEmpty()) PERSISTENT_LOCATIONS.remove(oldCh);
                }
            }

            Set<BetterTilesScreen> set = SCREENS_BY_CHANNEL.get(oldCh);
            if (set != null) {
                set.remove(screen);
                SCREENS_BY_CHANNEL.computeIfPresent(oldCh, (k, v) -> v.isEmpty() ? null : v);
            }
        }

        if (newChannel == null || newChannel.trim().isEmpty()) return;
        // A screen whose main block is already removed is taken off the old channel but not added
        // to the new one.
        if (screen != null && screen.mainBlock != null && screen.mainBlock.isRemoved()) return;
        String ch = newChannel.trim();

        if (screen != null && screen.mainBlock != null) {
            BlockPos pos = screen.mainBlock.getPos();
            Level l = screen.getStructureLevel();
            ResourceLocation dim = (l != null) ? l.dimension().location() : Level.OVERWORLD.location();
            if (pos != null) {
                PERSISTENT_LOCATIONS.computeIfAbsent(ch, k -> Collections.newSetFromMap(new ConcurrentHashMap<>()))
                        .add(new StructureChannelLocation(pos, dim, "Экран"));
            }
        }

        Set<BetterTilesScreen> set = SCREENS_BY_CHANNEL.computeIfAbsent(ch, k -> Collections.newSetFromMap(new ConcurrentHashMap<>()));
        Object monObj = getMonitor(ch);
        if (monObj instanceof BetterTilesVirtualMonitor vm && vm.pixelBuffer != null) {
            screen.pixelWidth = vm.pixelWidth;
            screen.pixelHeight = vm.pixelHeight;
            screen.pixelBuffer = vm.pixelBuffer;
            screen.dirty = true;
        } else if (!set.isEmpty()) {
            for (BetterTilesScreen existing : set) {
                if (existing != screen && existing.pixelBuffer != null) {
                    screen.pixelWidth = existing.pixelWidth;
                    screen.pixelHeight = existing.pixelHeight;
                    screen.pixelBuffer = existing.pixelBuffer;
                    screen.dirty = true;
                    break;
                }
            }
        }
        // Same re-insert guard as in register, but here the screen is re-synced even when it was
        // already on the new channel.
        SCREENS_BY_CHANNEL.compute(ch, (k, v) -> { Set<BetterTilesScreen> s = (v != null) ? v : set; s.add(screen); return s; });
    }

    public static Set<BetterTilesScreen> getScreens(String channel) {
        if (channel == null || channel.trim().isEmpty()) return Collections.emptySet();
        String ch = channel.trim();
        Set<BetterTilesScreen> set = SCREENS_BY_CHANNEL.get(ch);
        if (set == null) return Collections.emptySet();
        // Returns the live internal set rather than a copy, so callers see later additions and
        // removals while iterating.
        set.removeIf(s -> s == null || (s.mainBlock != null && s.mainBlock.isRemoved()));
        if (set.isEmpty()) { SCREENS_BY_CHANNEL.computeIfPresent(ch, (k, v) -> v.isEmpty() ? null : v); return Collections.emptySet(); }
        return set;
    }

    public static BetterTilesScreen findFirst(String channel) {
        Set<BetterTilesScreen> screens = getScreens(channel);
        if (screens.isEmpty()) return null;
        // Screens without a main block pass both the pruning and this check, so one can be
        // returned as the first screen.
        for (BetterTilesScreen s : screens) if (isScreenValid(s)) return s;
        return null;
    }

    /**
     * Monitors and remembered locations are kept.
     */
    public static void clearAll() { SCREENS_BY_CHANNEL.clear(); ALL_SCREENS.clear(); TOUCH_LISTENERS.clear(); }
    public static void clearLevel(Level level) {
        if (level == null) return;
        // Levels are compared by identity, and invalid screens from any level are swept out at the
        // same time.
        ALL_SCREENS.removeIf(s -> s == null || s.getStructureLevel() == level || !isScreenValid(s));
        for (Map.Entry<String, Set<BetterTilesScreen>> entry : SCREENS_BY_CHANNEL.entrySet()) {
            for (BetterTilesScreen s : entry.getValue()) {
                // Flags are cleared before removeIf so each dropped screen ends unregistered;
                // screens in other levels keep their flag.
                if (s.getStructureLevel() == level || !isScreenValid(s)) s.registered = false;
            }
            entry.getValue().removeIf(s -> s.getStructureLevel() == level || !isScreenValid(s));
            SCREENS_BY_CHANNEL.computeIfPresent(entry.getKey(), (k, v) -> v.isEmpty() ? null : v);
        }
    }

    public static boolean isScreenBlock(BlockPos pos) {
        if (pos == null) return false;
        // Walks every screen, so the cost grows with the number of registered screens.
        for (BetterTilesScreen screen : getAllScreens()) if (screen.containsBlock(pos)) return true;
        return false;
    }

    public static Collection<BetterTilesScreen> getAllScreens() {
        ALL_SCREENS.removeIf(s -> s == null || (s.mainBlock != null && s.mainBlock.isRemoved()));
        return ALL_SCREENS;
    }

    public static void addTouchListener(String channel, Consumer<BetterTilesScreen.TouchEvent> listener) {
        if (channel == null || channel.trim().isEmpty() || listener == null) return;
        // Lists are copy-on-write, so dispatch can iterate while listeners are added or removed,
        // and adding the same listener twice makes it fire twice.
        TOUCH_LISTENERS.compute(channel.trim(), (k, v) -> { List<Consumer<BetterTilesScreen.TouchEvent>> l = (v != null) ? v : new CopyOnWriteArrayList<>(); l.add(listener); return l; });
    }

    public static void removeTouchListener(String channel, Consumer<BetterTilesScreen.TouchEvent> listener) {
        if (channel == null || channel.trim().isEmpty() || listener == null) return;
        List<Consumer<BetterTilesScreen.TouchEvent>> list = TOUCH_LISTENERS.get(channel.trim());
        // List.remove drops only the first matching entry, so a listener added twice still fires
        // once after one removal.
        if (list != null) { list.remove(listener); TOUCH_LISTENERS.computeIfPresent(channel.trim(), (k, v) -> v.isEmpty() ? null : v); }
    }

    public static void dispatchTouchEvent(String channel, BetterTilesScreen.TouchEvent event) {
        if (channel == null || channel.trim().isEmpty() || event == null) return;
        List<Consumer<BetterTilesScreen.TouchEvent>> list = TOUCH_LISTENERS.get(channel.trim());
        // Each listener's throwable is swallowed, so one failing listener does not stop the others
        // from receiving the event.
        if (list != null) { for (Consumer<BetterTilesScreen.TouchEvent> l : list) { try { l.accept(event); } catch (Throwable ignored) {} } }
    }

    public static Set<String> getAllChannelNames() {
        // Returns a new sorted copy merging live and remembered channel names, so changing it does
        // not touch the registry.
        Set<String> set = new TreeSet<>(SCREENS_BY_CHANNEL.keySet());
        set.addAll(PERSISTENT_LOCATIONS.keySet());
        return set;
    }

    public static List<StructureChannelLocation> getScreenLocations(String channel) {
        if (channel == null || channel.trim().isEmpty()) return Collections.emptyList();
        String ch = channel.trim();
        List<StructureChannelLocation> list = new ArrayList<>();

        // Читаем из надежной памяти
        Set<StructureChannelLocation> pSet = PERSISTENT_LOCATIONS.get(ch);
        if (pSet != null) list.addAll(pSet);

        // Подстраховка для живых экранов, которые еще не попали в сеты
        Set<BetterTilesScreen> screens = getScreens(ch);
        for (BetterTilesScreen s : screens) {
            if (s != null && s.mainBlock != null && !s.mainBlock.isRemoved()) {
                BlockPos p = s.mainBlock.getPos();
                Level l = s.getStructureLevel();
                ResourceLocation dim = (l != null) ? l.dimension().location() : Level.OVERWORLD.location();
                if (p != null) {
                    StructureChannelLocation loc = new StructureChannelLocation(p, dim, "Экран");
                    // Duplicates are found through StructureChannelLocation equality, so a live
                    // screen already remembered at the same position, dimension and label is
                    // listed once.
                    if (!list.contains(loc)) list.add(loc); // Защита от дублей
                }
            }
        }
        return list;
    }
}
