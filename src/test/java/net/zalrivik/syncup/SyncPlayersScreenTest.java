/*
 * Opens the /syncplayers screen on the test client and counts dark-red fills in the last drawn
 * frame to tell whether a check found missing tracks. After the player has synced chime, theme.ogg
 * is added only on the server. The first check then flags Dev, a per-player sync clears the flag,
 * and the check-all button reports full sync.
 */
package net.zalrivik.syncup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.GuiGraphics;
import net.zalrivik.TestGame;

class SyncPlayersScreenTest {
    /** The colour of a check indicator that found missing tracks. */
    private static final int MISSING = 0xFF8B0000;

    @Test
    void perPlayerAndAllChecksShowTheStatus() throws IOException {
        Tracks.reset("chime.ogg");
        TestGame.run("wait 10");
        Tracks.put(Tracks.SERVER, "theme.ogg", "theme.ogg");

        List<String> out = TestGame.run("/syncplayers", "wait 2");
        assertTrue(out.contains("[SCREEN] SyncPlayers") && out.contains("  \"Dev\" at 138,50"), out.toString());
        // No indicator is shown yet, though theme.ogg is already absent on the player: the missing
        // colour only appears once a check has run.
        assertEquals(0, missingIndicators());

        TestGame.run("click check", "wait 2");
        assertEquals(1, missingIndicators());

        TestGame.run("click syncup #2", "wait 10");
        assertEquals(0, missingIndicators());
        assertEquals(Tracks.hashes(Tracks.SERVER), Tracks.hashes(Tracks.DOWNLOADS));

        out = TestGame.run("click check #2", "wait 2");
        assertTrue(out.contains("  \"All players verified: 100% in sync!\" at 130,225"), out.toString());
    }

    private static long missingIndicators() {
        GuiGraphics frame = TestGame.start().frame;
        return frame.fills.stream().filter(f -> f.color() == MISSING).count();
    }
}
