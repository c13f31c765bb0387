/*
 * Unit tests of rules that need no placed blocks: how WirelessSignalManager combines outputs and
 * overrides per bandwidth and channel and keeps them through save and load, how the redstone
 * placer parses coordinates, and how ChannelFormatHelper turns Lua values into bit strings and
 * back. Each test builds its own manager, so no channel state is shared between them.
 */
package net.zalrivik.bettertiles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import dan200.computercraft.api.lua.LuaException;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.zalrivik.bettertiles.compat.cc.ChannelFormatHelper;
import net.zalrivik.bettertiles.signal.StructureChannelLocation;
import net.zalrivik.bettertiles.signal.WirelessSignalManager;
import net.zalrivik.bettertiles.structure.LittleRedstonePlacer;

class BetterTilesRulesTest {
    private static final ResourceLocation OVERWORLD = ResourceLocation.withDefaultNamespace("overworld");

    /**
     * Reads a channel's combined state and renders it as a bit string of bandwidth digits, the
     * form every expectation below is written in.
     */
    private static String state(WirelessSignalManager manager, int bandwidth, String channel) {
        return WirelessSignalManager.toBinaryString(bandwidth, manager.getCombinedState(bandwidth, channel));
    }

    @Test
    void outputsOfAChannelAreOredAndAnOverrideWinsUntilReset() {
        WirelessSignalManager manager = new WirelessSignalManager();
        manager.setOutput(4, "a", "o1", WirelessSignalManager.parseBinary(4, "1000"));
        manager.setOutput(4, "a", "o2", WirelessSignalManager.parseBinary(4, "0010"));
        // The outputs are ORed: 1000 | 0010 = 1010.
        assertEquals("1010", state(manager, 4, "a"));
        // The same name at bandwidth 1 is a separate channel, so it reads 0 even though the 4-bit
        // channel has bits set.
        assertEquals("0", state(manager, 1, "a"));

        manager.setOverride(4, "a", WirelessSignalManager.parseBinary(4, "0001"));
        manager.setOutput(4, "a", "o1", WirelessSignalManager.parseBinary(4, "1100"));
        // While an override is set it replaces the OR of the outputs, but output changes made
        // meanwhile are still stored: after reset, 1100 | 0010 shows 1110.
        assertEquals("0001", state(manager, 4, "a"));
        manager.resetOverride(4, "a");
        assertEquals("1110", state(manager, 4, "a"));
        manager.removeOutput(4, "a", "o1");
        // Removing o1 leaves only o2's 0010.
        assertEquals("0010", state(manager, 4, "a"));
        // Parsing rejects a string of the wrong length and any character other than 0 or 1.
        assertThrows(IllegalArgumentException.class, () -> WirelessSignalManager.parseBinary(4, "10"));
        assertThrows(IllegalArgumentException.class, () -> WirelessSignalManager.parseBinary(4, "10x0"));
    }

    @Test
    void savedDataKeepsStatesOverridesAndLocations() {
        WirelessSignalManager manager = new WirelessSignalManager();
        manager.setOutput(16, "a", "o1", WirelessSignalManager.parseBinary(16, "1000000000000001"), new BlockPos(1, 2, 3), OVERWORLD);
        manager.registerReceiver(16, "a", "r1", new BlockPos(4, 5, 6), OVERWORLD);
        manager.setOverride(1, "b", WirelessSignalManager.parseBinary(1, "1"));

        // The round trip runs with a null registry provider.
        WirelessSignalManager loaded = WirelessSignalManager.load(manager.save(new CompoundTag(), null), null);
        assertEquals("1000000000000001", state(loaded, 16, "a"));
        // Locations come back in registration order, the output before the receiver, each with its
        // position, dimension and a label that tells output from receiver.
        assertEquals(List.of(new StructureChannelLocation(new BlockPos(1, 2, 3), OVERWORLD, "Передатчик"),
            new StructureChannelLocation(new BlockPos(4, 5, 6), OVERWORLD, "Приёмник")), loaded.getLocations(16, "a"));
        assertTrue(loaded.hasOverride(1, "b"));
        assertEquals("1", state(loaded, 1, "b"));
    }

    @Test
    void placerCoordinatesAreAbsoluteOrRelativeToTheOrigin() {
        BlockPos origin = new BlockPos(10, 64, -3);
        // A leading ~ is relative to the origin and a bare number is absolute: 10 + 1, 64 - 2 and
        // 5 give (11, 62, 5).
        assertEquals(new BlockPos(11, 62, 5), LittleRedstonePlacer.parseCoordinate("~1 ~-2 5", origin));
        // Spaces around the parts are ignored, and a lone ~ is an offset of zero.
        assertEquals(origin, LittleRedstonePlacer.parseCoordinate(" ~ ~ ~ ", origin));
        // Fewer than three parts, or a part that is not a number, yields null rather than an
        // exception.
        assertNull(LittleRedstonePlacer.parseCoordinate("1 2", origin));
        assertNull(LittleRedstonePlacer.parseCoordinate("1 2 x", origin));
    }

    @Test
    void channelFormatsConvertBothWays() throws LuaException {
        Map<Double, Object> strings = Map.of(1.0, "1", 2.0, "0", 3.0, "1", 4.0, "0");
        // Boolean input takes true, false, the number 1 and the string "false" as bits; tables are
        // keyed by 1-based doubles, as Lua numbers arrive.
        Map<Double, Object> booleans = Map.of(1.0, true, 2.0, false, 3.0, 1.0, 4.0, "false");
        // Format names match regardless of case, and decimal 10 is binary 1010.
        Object[][] inputs = {{"binary", "1010"}, {"DECIMAL", 10.0}, {"strdecimal", "10"}, {"strlist", "1,0,1,0"}, {"strlist", strings}, {"boolean", booleans}};
        for (Object[] input : inputs) assertEquals("1010", ChannelFormatHelper.parseInput(4, (String) input[0], input[1]));

        assertEquals("1010", ChannelFormatHelper.formatOutput("1010", 4, "binary"));
        assertEquals(10, ChannelFormatHelper.formatOutput("1010", 4, "decimal"));
        assertEquals("10", ChannelFormatHelper.formatOutput("1010", 4, "strdecimal"));
        // Table outputs are keyed from 1 to bandwidth, with the leftmost bit at index 1.
        assertEquals(Map.of(1, "1", 2, "0", 3, "1", 4, "0"), ChannelFormatHelper.formatOutput("1010", 4, "strlist"));
        assertEquals(Map.of(1, true, 2, false, 3, true, 4, false), ChannelFormatHelper.formatOutput("1010", 4, "boolean"));

        // getBandwidth reads the number out of a type name, and normalizeType turns a bare number
        // into a channelN name.
        assertEquals(16, ChannelFormatHelper.getBandwidth("16channel"));
        assertEquals("channel4", ChannelFormatHelper.normalizeType("4"));
        // 16 does not fit in 4 bits, and 8 is not an accepted bandwidth, so both raise
        // LuaException instead of being clipped.
        assertThrows(LuaException.class, () -> ChannelFormatHelper.parseInput(4, "decimal", 16.0));
        assertThrows(LuaException.class, () -> ChannelFormatHelper.parseInput(4, "binary", "101"));
        assertThrows(LuaException.class, () -> ChannelFormatHelper.formatOutput("1010", 4, "hex"));
        assertThrows(LuaException.class, () -> ChannelFormatHelper.getBandwidth("8channel"));
    }
}
