/*
 * Exposes a connector block entity to ComputerCraft computers as a peripheral of type
 * BetterTilesConnector. Lua calls read and write wireless signal channels through the level's
 * WirelessSignalManager. ChannelFormatHelper turns channel types into bandwidths and converts
 * between Lua values and binary strings, while WirelessSignalManager converts binary strings to
 * and from SignalState. Other calls link virtual monitors and read or change the pixel density of
 * screens that ScreenManager finds by channel name. One set of attached computers decides when the
 * peripheral is registered with BetterTilesCCIntegration, and which computers receive queued
 * signal events and new monitors.
 */
package net.zalrivik.bettertiles.compat.cc;

import dan200.computercraft.api.lua.IArguments;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.peripheral.AttachedComputerSet;
import dan200.computercraft.api.peripheral.IComputerAccess;
import dan200.computercraft.api.peripheral.IPeripheral;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.world.level.Level;
import net.zalrivik.bettertiles.block.entity.BetterTilesConnectorBlockEntity;
import net.zalrivik.bettertiles.signal.WirelessSignalManager;
import net.zalrivik.bettertiles.structure.screen.BetterTilesScreen;
import net.zalrivik.bettertiles.structure.screen.ScreenManager;

import team.creative.littletiles.common.structure.LittleStructure;
import team.creative.littletiles.common.structure.signal.SignalState;

public class BetterTilesPeripheral implements IPeripheral {
    private final BetterTilesConnectorBlockEntity blockEntity;
    /**
     * Shared by event queuing, monitor linking and the register and unregister decisions in attach
     * and detach.
     */
    private final AttachedComputerSet computers = new AttachedComputerSet();

    public BetterTilesPeripheral(BetterTilesConnectorBlockEntity blockEntity) {
        this.blockEntity = blockEntity;
    }

    @Nonnull
    @Override
    public String getType() {
        return "BetterTilesConnector";
    }

    @Override
    public void attach(@Nonnull IComputerAccess computer) {
        computers.add(computer);
        // registerPeripheral is called on each attach, not only the first, while detach
        // unregisters only once the set is empty.
        BetterTilesCCIntegration.registerPeripheral(this);
    }

    @Override
    public void detach(@Nonnull IComputerAccess computer) {
        computers.remove(computer);
        // Unregisters only when the last computer leaves; with two attached, detaching one keeps
        // the peripheral registered.
        if (!computers.hasComputers()) {
            BetterTilesCCIntegration.unregisterPeripheral(this);
        }
    }

    public void queueSignalEvent(String channelType, String channelName, String binary) {
        // Delivers a bettertiles_signal event, with the three strings as its arguments, to every
        // computer currently in the set.
        computers.queueEvent("bettertiles_signal", channelType, channelName, binary);
    }

    @Override
    public boolean equals(@Nullable IPeripheral other) {
        // Two wrapper objects around the same block entity instance count as one peripheral.
        return this == other || (other instanceof BetterTilesPeripheral p && p.blockEntity == this.blockEntity);
    }

    /**
     * Every channel function goes through this before touching signal state, so a missing level or
     * a client-side level is refused with a Lua error rather than read or written.
     */
    private WirelessSignalManager getManager() throws LuaException {
        Level level = blockEntity.getLevel();
        if (level == null || level.isClientSide()) {
            throw new LuaException("World level is not available.");
        }
        WirelessSignalManager manager = WirelessSignalManager.get(level);
        if (manager == null) {
            throw new LuaException("WirelessSignalManager is not available.");
        }
        return manager;
    }

    @LuaFunction(mainThread = true)
    public final void set(IArguments args) throws LuaException {
        // Uses raw arguments so data can be any Lua value; interpreting it against format and
        // bandwidth is left to ChannelFormatHelper.parseInput.
        if (args.count() < 4) {
            throw new LuaException("Expected 4 arguments: channelType, channelName, format, data");
        }
        String channelType = args.getString(0);
        String channelName = args.getString(1);
        String format = args.getString(2);
        Object data = args.get(3);

        if (channelName == null || channelName.isEmpty()) {
            throw new LuaException("Channel name cannot be empty.");
        }

        int bandwidth = ChannelFormatHelper.getBandwidth(channelType);
        // Input is first turned into a binary string sized by the channel's bandwidth, then into a
        // SignalState stored as the channel's override.
        String binary = ChannelFormatHelper.parseInput(bandwidth, format, data);

        WirelessSignalManager manager = getManager();
        SignalState state = WirelessSignalManager.parseBinary(bandwidth, binary);
        manager.setOverride(bandwidth, channelName, state);
    }

    @LuaFunction(mainThread = true)
    public final Object get(String channelType, String channelName, String format) throws LuaException {
        if (channelName == null || channelName.isEmpty()) {
            throw new LuaException("Channel name cannot be empty.");
        }

        int bandwidth = ChannelFormatHelper.getBandwidth(channelType);
        WirelessSignalManager manager = getManager();
        // get, getPin, setPin and getInfo all read this combined state, not the override alone.
        SignalState state = manager.getCombinedState(bandwidth, channelName);
        String binary = WirelessSignalManager.toBinaryString(bandwidth, state);

        return ChannelFormatHelper.formatOutput(binary, bandwidth, format);
    }

    @LuaFunction(mainThread = true)
    public final void reset(String channelType, String channelName) throws LuaException {
        if (channelName == null || channelName.isEmpty()) {
            throw new LuaException("Channel name cannot be empty.");
        }

        int bandwidth = ChannelFormatHelper.getBandwidth(channelType);
        WirelessSignalManager manager = getManager();
        manager.resetOverride(bandwidth, channelName);
    }

    @LuaFunction(mainThread = true)
    public final void setPin(String channelType, String channelName, int pinIndex, Object value) throws LuaException {
        if (channelName == null || channelName.isEmpty()) {
            throw new LuaException("Channel name cannot be empty.");
        }

        int bandwidth = ChannelFormatHelper.getBandwidth(channelType);
        // Bounds are checked before any state is read; for a 4-bit channel, pinIndex 4 fails with
        // 'Must be 0 to 3'.
        if (pinIndex < 0 || pinIndex >= bandwidth) {
            throw new LuaException("Pin index " + pinIndex + " out of bounds. Must be 0 to " + (bandwidth - 1) + " for " + channelType);
        }

        // Booleans pass through, and numbers are true when their int value is nonzero, so 0.5
        // truncates to 0 and gives false. Strings are true only for '1' or 'true' in any case, so
        // 'yes' sets the pin to 0.
        boolean bitVal;
        if (value instanceof Boolean b) {
            bitVal = b;
        } else if (value instanceof Number n) {
            bitVal = n.intValue() != 0;
        } else if (value instanceof String s) {
            s = s.trim();
            bitVal = "1".equals(s) || "true".equalsIgnoreCase(s);
        } else {
            throw new LuaException("Invalid pin value. Expected boolean or 1/0.");
        }

        WirelessSignalManager manager = getManager();
        // Read-modify-write: the current combined state with one pin changed becomes the new
        // override, so the other pins keep the values the channel showed at this moment.
        SignalState current = manager.getCombinedState(bandwidth, channelName);
        SignalState newState = current.set(pinIndex, bitVal);
        manager.setOverride(bandwidth, channelName, newState);
    }

    @LuaFunction(mainThread = true)
    public final Object getPin(IArguments args) throws LuaException {
        if (args.count() < 3) {
            throw new LuaException("Expected at least 3 arguments: channelType, channelName, pinIndex");
        }
        String channelType = args.getString(0);
        String channelName = args.getString(1);
        int pinIndex = args.getInt(2);
        // Format is optional and defaults to boolean.
        String format = args.count() >= 4 ? args.getString(3) : "boolean";

        if (channelName == null || channelName.isEmpty()) {
            throw new LuaException("Channel name cannot be empty.");
        }

        int bandwidth = ChannelFormatHelper.getBandwidth(channelType);
        if (pinIndex < 0 || pinIndex >= bandwidth) {
            throw new LuaException("Pin index " + pinIndex + " out of bounds. Must be 0 to " + (bandwidth - 1) + " for " + channelType);
        }

        WirelessSignalManager manager = getManager();
        SignalState state = manager.getCombinedState(bandwidth, channelName);
        boolean bit = state.is(pinIndex);

        // Numeric formats return 1 or 0, string formats return '1' or '0', and any other format,
        // even an unknown one, returns a Lua boolean instead of failing.
        if ("binary".equalsIgnoreCase(format) || "decimal".equalsIgnoreCase(format)) {
            return bit ? 1 : 0;
        } else if ("strdecimal".equalsIgnoreCase(format) || "strlist".equalsIgnoreCase(format)) {
            return bit ? "1" : "0";
        } else {
            return bit;
        }
    }

    @LuaFunction(mainThread = true)
    public final Map<?, ?> list(IArguments args) throws LuaException {
        WirelessSignalManager manager = getManager();

        // With no argument or nil, all three fixed channel types are listed together; otherwise
        // only the given type is listed.
        if (args.count() < 1 || args.get(0) == null) {
            Map<String, Map<Integer, String>> result = new HashMap<>();
            int[] bandwidths = {1, 4, 16};
            String[] types = {"channel1", "channel4", "channel16"};

            for (int b = 0; b < bandwidths.length; b++) {
                Set<String> names = manager.getChannelNames(bandwidths[b]);
                List<String> sortedNames = new ArrayList<>(names);
                // Names are sorted and stored under keys starting at 1 so Lua sees an ordinary
                // array; names {b, a} become {1=a, 2=b}.
                Collections.sort(sortedNames);
                Map<Integer, String> table = new HashMap<>();
                for (int i = 0; i < sortedNames.size(); i++) {
                    table.put(i + 1, sortedNames.get(i));
                }
                result.put(types[b], table);
            }
            return result;
        } else {
            String channelType = args.getString(0);
            int bandwidth = ChannelFormatHelper.getBandwidth(channelType);
            Set<String> names = manager.getChannelNames(bandwidth);
            List<String> sortedNames = new ArrayList<>(names);
            Collections.sort(sortedNames);

            Map<Integer, String> table = new HashMap<>();
            for (int i = 0; i < sortedNames.size(); i++) {
                table.put(i + 1, sortedNames.get(i));
            }
            return table;
        }
    }

    @LuaFunction(mainThread = true)
    public final boolean hasOverride(String channelType, String channelName) throws LuaException {
        // Unlike the other channel functions, an empty name answers false rather than raising an
        // error.
        if (channelName == null || channelName.isEmpty()) {
            return false;
        }
        int bandwidth = ChannelFormatHelper.getBandwidth(channelType);
        WirelessSignalManager manager = getManager();
        return manager.hasOverride(bandwidth, channelName);
    }

    @LuaFunction(mainThread = true)
    public final Map<String, Object> getInfo(String channelType, String channelName) throws LuaException {
        if (channelName == null || channelName.isEmpty()) {
            throw new LuaException("Channel name cannot be empty.");
        }

        int bandwidth = ChannelFormatHelper.getBandwidth(channelType);
        WirelessSignalManager manager = getManager();
        SignalState state = manager.getCombinedState(bandwidth, channelName);
        String binary = WirelessSignalManager.toBinaryString(bandwidth, state);

        Map<String, Object> info = new HashMap<>();
        info.put("channelType", ChannelFormatHelper.normalizeType(channelType));
        info.put("channelName", channelName);
        info.put("bandwidth", bandwidth);
        info.put("binary", binary);
        // Reads the binary string as base 2, so '0101' on a 4-bit channel gives 5.
        info.put("decimal", Integer.parseInt(binary, 2));
        info.put("hasOverride", manager.hasOverride(bandwidth, channelName));
        return info;
    }

    @LuaFunction(mainThread = true)
    public final net.zalrivik.bettertiles.compat.cc.BetterTilesVirtualMonitor linkMonitor(String channel) throws LuaException {
        if (channel == null || channel.trim().isEmpty()) {
            throw new LuaException("Screen channel cannot be empty.");
        }
        // Each call makes a fresh monitor for the trimmed channel and attaches the computers
        // attached here at this moment; a computer that attaches later is not added to it.
        net.zalrivik.bettertiles.compat.cc.BetterTilesVirtualMonitor monitor = new net.zalrivik.bettertiles.compat.cc.BetterTilesVirtualMonitor(channel.trim());
        this.computers.forEach((IComputerAccess localComputer) -> monitor.attach(localComputer));
        return monitor;
    }

    @LuaFunction(mainThread = true)
    public final void unlinkMonitor(IArguments args) throws LuaException {
        // Anything that is not a monitor object, including nil, is ignored without an error.
        Object obj = args.get(0);
        if (obj instanceof net.zalrivik.bettertiles.compat.cc.BetterTilesVirtualMonitor mon) {
            mon.unlink();
        }
    }

    /**
     * Not marked mainThread, unlike the channel functions; a blank channel counts as zero screens.
     */
    @LuaFunction
    public final int getScreenCount(String channel) {
        if (channel == null || channel.trim().isEmpty()) return 0;
        Set<BetterTilesScreen> screens = ScreenManager.getScreens(channel.trim());
        // Prefer server-side screens; fall back to all screens if there are none
        List<BetterTilesScreen> serverScreens = screens.stream().filter(s -> !s.isClient()).toList();
        // With 1 server and 2 client screens this returns 1; with only 2 client screens it returns
        // 2.
        return !serverScreens.isEmpty() ? serverScreens.size() : screens.size();
    }

    /**
     * Lets screen functions accept either a channel name, which is trimmed, or a monitor from
     * linkMonitor, whose own channel is used.
     */
    private String resolveChannel(Object target) throws LuaException {
        if (target instanceof String s) {
            if (s.trim().isEmpty()) throw new LuaException("Screen channel cannot be empty.");
            return s.trim();
        }
        if (target instanceof net.zalrivik.bettertiles.compat.cc.BetterTilesVirtualMonitor mon) {
            return mon.getChannel();
        }
        throw new LuaException("Expected screen channel name (string) or monitor object, got " + (target == null ? "nil" : target.getClass().getSimpleName()));
    }

    /**
     * Server screens win whenever any exist, and the call fails unless the chosen group holds
     * exactly one screen; 2 server and 1 client screen fails, reporting 2.
     */
    private BetterTilesScreen getSingleScreenForChannelOrThrow(String channel) throws LuaException {
        Set<BetterTilesScreen> screens = ScreenManager.getScreens(channel);
        if (screens.isEmpty()) {
            throw new LuaException("No screens found on channel '" + channel + "'");
        }
        // Prefer server-side screens; fall back to client-side ones if there are none.
        List<BetterTilesScreen> effective = screens.stream().filter(s -> !s.isClient()).toList();
        if (effective.isEmpty()) {
            effective = screens.stream().filter(LittleStructure::isClient).toList();
        }
        if (effective.size() > 1) {
            throw new LuaException("Multiple screens found on channel '" + channel + "' (" + effective.size() + " screens, expected exactly 1)");
        }
        return effective.get(0);
    }

    @LuaFunction({"getBlockResolution", "getPixelsPerBlock", "getPixelsPerSide"})
    public final int getBlockResolution(IArguments args) throws LuaException {
        if (args.count() < 1) throw new LuaException("Expected channel name (string) or monitor object");
        String channel = resolveChannel(args.get(0));
        BetterTilesScreen screen = getSingleScreenForChannelOrThrow(channel);
        // Reads the density field of the screen itself; every alias in the annotation reaches this
        // method.
        return screen.density;
    }

    @LuaFunction(value = {"setBlockResolution", "setPixelsPerBlock", "setPixelsPerSide"}, mainThread = true)
    public final void setBlockResolution(IArguments args) throws LuaException {
        if (args.count() < 2) throw new LuaException("Expected (channel/mon, pixelsPerSide)");
        String channel = resolveChannel(args.get(0));
        int pixelsPerSide = args.getInt(1);
        // Clamps to 1..4096, so 0 becomes 1 and 5000 becomes 4096.
        int clamped = Math.max(1, Math.min(4096, pixelsPerSide));
        // Looked up even when a monitor takes the value, so a channel without exactly one screen
        // still fails here.
        BetterTilesScreen screen = getSingleScreenForChannelOrThrow(channel);

        // If ScreenManager holds a virtual monitor for the channel, the monitor receives the
        // resolution; otherwise the density is set on the screen directly.
        Object monObj = ScreenManager.getMonitor(channel);
        if (monObj instanceof net.zalrivik.bettertiles.compat.cc.BetterTilesVirtualMonitor vm) {
            vm.setBlockResolution(clamped);
        } else {
            screen.setDensity(clamped);
        }
    }

    @LuaFunction(value = {"blockResolution", "pixelsPerBlock", "pixelsPerSide"}, mainThread = true)
    public final Object blockResolution(IArguments args) throws LuaException {
        if (args.count() < 1) throw new LuaException("Expected channel name or monitor object");
        // One argument reads the resolution; two or more write it and return nil, and
        // setBlockResolution ignores anything past the second argument.
        if (args.count() == 1) {
            return getBlockResolution(args);
        } else {
            setBlockResolution(args);
            return null;
        }
    }
}
