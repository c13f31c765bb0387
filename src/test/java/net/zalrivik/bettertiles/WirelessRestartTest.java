/*
 * Checks that wireless channel state is written to disk by the game and can be read back after it
 * quits. The test clears the data file, drives an output on channel gate and quits, then reads the
 * file directly through a DimensionDataStorage built from WirelessSignalManager's constructor and
 * load method under the name bettertiles_wireless.
 */
package net.zalrivik.bettertiles;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.zalrivik.TestGame;
import net.zalrivik.bettertiles.signal.WirelessSignalManager;

class WirelessRestartTest {

    @Test
    void channelsSurviveASaveAndRestartOfTheWorld() throws IOException {
        Path data = Path.of("saves", "world", "data");
        Files.deleteIfExists(data.resolve("bettertiles_wireless.dat"));
        // Quitting saves the world, so the data file exists for the direct read below.
        TestGame.run("place wireless_output4 0 64 0 channel=gate", "wait 2", "signal 0 64 0 0110", "quit");

        WirelessSignalManager restarted = new DimensionDataStorage(data).computeIfAbsent(
            new SavedData.Factory<>(WirelessSignalManager::new, WirelessSignalManager::load, DataFixTypes.LEVEL), "bettertiles_wireless");
        assertEquals("0110", WirelessSignalManager.toBinaryString(4, restarted.getCombinedState(4, "gate")));
        // The single output's location is saved along with its state.
        assertEquals(1, restarted.getLocations(4, "gate").size());
    }
}
