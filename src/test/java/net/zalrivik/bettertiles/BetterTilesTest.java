/*
 * Runs the mod inside a started test game through TestGame command scripts and checks its
 * registrations, wireless channels, the redstone placer, the bettertiles command and the advanced
 * CPU peripheral. All tests share one overworld and one saved wireless data file, which is deleted
 * before they run; each test uses its own coordinates and channel names, so structures from one
 * test don't feed another. Structures are set up by filling their GUI with configure, signals are
 * driven with the signal script command, and waits let ticks pass before results are read.
 */
package net.zalrivik.bettertiles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.zalrivik.TestGame;
import net.zalrivik.bettertiles.block.entity.BetterTilesAdvancedCPUBlockEntity;
import net.zalrivik.bettertiles.block.entity.BetterTilesConnectorBlockEntity;
import net.zalrivik.bettertiles.block.entity.BetterTilesWorldAnalyzerBlockEntity;
import net.zalrivik.bettertiles.signal.WirelessSignalManager;
import team.creative.littletiles.common.block.entity.BETiles;
import team.creative.littletiles.common.item.ItemPremadeStructure;
import team.creative.littletiles.common.structure.registry.LittleStructureRegistry;
import team.creative.littletiles.common.structure.registry.gui.LittleStructureGuiRegistry;
import team.creative.littletiles.common.structure.signal.component.ISignalStructureBase;

class BetterTilesTest {
    /**
     * The LittleTiles structure ids the mod registers; each must resolve in
     * LittleStructureRegistry.
     */
    private static final List<String> TYPES = List.of("wireless_input1", "wireless_input4", "wireless_input16",
        "wireless_output1", "wireless_output4", "wireless_output16", "redstone_placer");

    /** A fresh world: no channels saved by an earlier run. */
    @BeforeAll
    static void clearSavedChannels() throws IOException {
        // Removing the file keeps channels saved by an earlier run out of the lists and part
        // counts checked below.
        Files.deleteIfExists(Path.of("saves", "world", "data", "bettertiles_wireless.dat"));
    }

    private static Level level() {
        return TestGame.start().server.overworld();
    }

    /** The 4-channel signal of the structure at x 64 z as bits. */
    private static String bits(int x, int z) {
        // Expects a tiles block at (x, 64, z) whose first loaded structure is a signal structure;
        // either cast throws otherwise.
        ISignalStructureBase signal = (ISignalStructureBase) ((BETiles) level().getBlockEntity(new BlockPos(x, 64, z))).loadedStructures().get(0);
        return WirelessSignalManager.toBinaryString(4, signal.getState());
    }

    /** Sets the named fields of the structure at pos in its GUI and saves it. */
    private static void configure(String pos, String... fieldsAndValues) {
        TestGame.run("structure " + pos);
        // Arguments come as field, value pairs; an empty value only clicks the field and types
        // nothing, as the linked field below uses.
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            TestGame.run("click " + fieldsAndValues[i]);
            if (!fieldsAndValues[i + 1].isEmpty()) TestGame.run("type " + fieldsAndValues[i + 1]);
        }
        // The wait lets the saved settings take effect before the caller sends signals to the
        // structure.
        TestGame.run("click Save", "wait 2");
    }

    @Test
    void blocksItemsStructuresTabAndGuisAreRegisteredAndBlocksPlace() {
        TestGame.run("place bettertiles:connector 30 64 0", "place bettertiles:world_analyzer 31 64 0", "place bettertiles:advanced_cpu 32 64 0");
        assertInstanceOf(BetterTilesConnectorBlockEntity.class, level().getBlockEntity(new BlockPos(30, 64, 0)));
        assertInstanceOf(BetterTilesWorldAnalyzerBlockEntity.class, level().getBlockEntity(new BlockPos(31, 64, 0)));
        assertInstanceOf(BetterTilesAdvancedCPUBlockEntity.class, level().getBlockEntity(new BlockPos(32, 64, 0)));
        for (String item : List.of("connector", "world_analyzer", "advanced_cpu", "display_tool")) {
            assertNotNull(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("bettertiles", item)), item);
        }
        // Premade structure items are named by their structure type id and other items by their
        // registry path, so the tab can be compared as plain names: the structures in TYPES order,
        // then the four block and tool items.
        List<String> tab = BetterTilesMod.TAB.get().getDisplayItems().stream()
            .map(s -> s.getItem() instanceof ItemPremadeStructure p ? p.type.id : BuiltInRegistries.ITEM.getKey(s.getItem()).getPath()).toList();
        assertEquals(List.of("wireless_input1", "wireless_input4", "wireless_input16", "wireless_output1", "wireless_output4",
            "wireless_output16", "redstone_placer", "connector", "world_analyzer", "advanced_cpu", "display_tool"), tab);
        for (String id : List.of("screen", "wireless_input1", "wireless_output16", "redstone_placer")) {
            assertNotNull(LittleStructureGuiRegistry.get(LittleStructureRegistry.get(id)), id);
        }
        assertTrue(TYPES.stream().allMatch(id -> LittleStructureRegistry.get(id) != null));
    }

    @Test
    void wirelessOutputsDriveInputsOnTheirChannelOred() {
        TestGame.run("place wireless_output4 0 64 0", "place wireless_output4 1 64 0", "place wireless_input4 2 64 0");
        // Both outputs get channel door and the input gets doo; the next line deletes one
        // character and types or, so the input also ends on door after an edit.
        for (int x = 0; x < 3; x++) configure(x + " 64 0", "channel", x < 2 ? "door" : "doo");
        TestGame.run("structure 2 64 0", "click channel", "key backspace", "type or", "click Save", "wait 2");
        TestGame.run("signal 0 64 0 1000", "wait 2");
        assertEquals("1000", bits(2, 0));
        TestGame.run("signal 1 64 0 0010", "wait 2");
        // The input sees the OR of both outputs, 1000 | 0010 = 1010; clearing the first output
        // leaves 0010.
        assertEquals("1010", bits(2, 0));
        TestGame.run("signal 0 64 0 0000", "wait 2");
        assertEquals("0010", bits(2, 0));
    }

    @Test
    void redstonePlacerFillsOnRisingAndClearsOnFallingSignalAndRefusesHugeBoxes() {
        Block redstone = Blocks.REDSTONE_BLOCK;
        TestGame.run("place redstone_placer 0 70 0");
        // from is relative to the placer at (0, 70, 0), so ~1 ~0 ~0 is (1, 70, 0), while to is the
        // absolute (3, 71, 0); the checks test both corners.
        configure("0 70 0", "linked", "", "from", "~1 ~0 ~0", "to", "3 71 0");
        // A rising signal fills the box with redstone blocks and a falling signal sets it back to
        // air.
        TestGame.run("signal 0 70 0 1");
        assertTrue(level().getBlockState(new BlockPos(1, 70, 0)).is(redstone) && level().getBlockState(new BlockPos(3, 71, 0)).is(redstone));
        TestGame.run("signal 0 70 0 0");
        assertTrue(level().getBlockState(new BlockPos(1, 70, 0)).is(Blocks.AIR) && level().getBlockState(new BlockPos(3, 71, 0)).is(Blocks.AIR));

        TestGame.run("place redstone_placer 0 80 0");
        // Relative to (0, 80, 0) the far corner is (31, 111, 32), a box of 32 x 112 x 33 blocks;
        // the placer refuses it, so even the first corner stays air.
        configure("0 80 0", "from", "0 0 0", "to", "~31 ~31 ~32");
        TestGame.run("signal 0 80 0 1");
        assertTrue(level().getBlockState(new BlockPos(0, 0, 0)).is(Blocks.AIR));
    }

    @Test
    void commandChecksListsTeleportsAndOverridesChannelsAndHooksIntoExecute() {
        TestGame.run("place wireless_output4 10 64 0", "place wireless_input4 11 64 0");
        configure("10 64 0", "channel", "lamp");
        configure("11 64 0", "channel", "lamp");
        TestGame.run("signal 10 64 0 1010", "wait 2");

        // Three digits for a 4-bit channel are answered with the parse error, not a mismatch; the
        // execute condition holds because lamp is 1010, so its list command runs.
        List<String> out = TestGame.run("/bettertiles checkif 4channel lamp 1010", "/bettertiles checkif 4channel lamp 101",
            "/execute if bettertiles 4channel lamp 1010 run bettertiles list 4channel", "wait 2");
        assertEquals(List.of("[CHAT] Канал 'lamp' (4channel) соответствует значению 1010",
            "[CHAT] Expected 4 binary digits (0 or 1), got 3", "[CHAT] === [ BetterTiles Каналы: 4-бит (4channel) ] ==="),
            out.subList(0, 3));
        // The entry for lamp shows its state and its two parts, one output and one input.
        assertTrue(out.contains("[CHAT] • lamp [1010] - деталей: 2 (передатчики: 1, приёмники: 1) [Список ТП]"), out.toString());
        // With the condition true, execute unless runs nothing, so no chat line is printed.
        assertEquals(List.of(), TestGame.run("/execute unless bettertiles 4channel lamp 1010 run bettertiles list 4channel", "wait 2"));

        out = TestGame.run("/bettertiles tp list 4channel lamp", "wait 2");
        assertTrue(out.contains("[CHAT] 1. [minecraft:overworld] X:10 Y:64 Z:0 (Передатчик) [Телепорт]"), out.toString());
        // The list button quotes a name with a quote in it, as formatSuggestion does.
        TestGame.run("place wireless_output4 12 64 0");
        configure("12 64 0", "channel", "q\"t");
        // The channel name q"t is passed as a quoted string with its inner quote escaped.
        out = TestGame.run("/bettertiles tp list 4channel \"q\\\"t\"", "wait 2");
        assertTrue(out.contains("[CHAT] 1. [minecraft:overworld] X:12 Y:64 Z:0 (Передатчик) [Телепорт]"), out.toString());

        // The override 0101 wins over the output's new 1111 until reset; afterwards the input
        // follows the output again.
        TestGame.run("/bettertiles 4channel lamp set 0101", "signal 10 64 0 1111", "wait 2");
        assertEquals("0101", bits(11, 0));
        TestGame.run("/bettertiles 4channel lamp reset", "wait 2");
        assertEquals("1111", bits(11, 0));
    }

    @Test
    void advancedCpuIsAPeripheralOfItsType() {
        TestGame.run("place bettertiles:advanced_cpu 40 64 0");
        assertEquals(List.of("advanced_cpu"), TestGame.run("lua return peripheral.getType(peripheral.find('advanced_cpu'))"));
    }
}
