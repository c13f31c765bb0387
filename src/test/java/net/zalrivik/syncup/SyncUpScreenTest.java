/*
 * Walks an operator through the /syncup screen on the test client. Local tracks are listed, one
 * track and then all tracks are uploaded, one is deleted from the server list, and a sync plus a
 * refresh bring the downloads in line with the server. Each step is driven by click lines and
 * checked through chat, the screen's drawn text and the hashes in the shared folders.
 */
package net.zalrivik.syncup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.zalrivik.TestGame;

class SyncUpScreenTest {

    @Test
    void operatorUploadsDeletesAndSyncsFromTheScreen() throws IOException {
        Tracks.reset();
        Tracks.put(Tracks.LOCAL, "chime.ogg", "chime.ogg");
        Tracks.put(Tracks.LOCAL, "theme.ogg", "theme.ogg");
        // This local file has a name the TrackInfo rules reject, so the screen must not list it at
        // all.
        Tracks.put(Tracks.LOCAL, "bad..name.ogg", "chime.ogg");

        List<String> out = TestGame.run("/syncup", "wait 2");
        assertTrue(out.contains("[SCREEN] Syncup") && out.contains("  \"theme.ogg\" at 138,91"), out.toString());
        assertFalse(out.toString().contains("bad..name"), out.toString());

        out = TestGame.run("click chime.ogg", "click send to serv", "wait 10");
        assertTrue(out.contains("[CHAT] [SyncUp] Successfully uploaded track to server: chime.ogg"), out.toString());
        assertEquals(Set.of("chime.ogg"), Tracks.hashes(Tracks.SERVER).keySet());

        TestGame.run("click send all to serv", "click yes", "wait 10");
        // The server holds every local track except the bad name; comparing the two lists relies
        // on both hash maps being sorted by name.
        assertEquals(Tracks.hashes(Tracks.LOCAL).keySet().stream().filter(n -> !n.startsWith("bad")).toList(),
            List.copyOf(Tracks.hashes(Tracks.SERVER).keySet()));

        out = TestGame.run("click server", "wait 2", "click theme.ogg", "click delete", "wait 2");
        assertTrue(out.contains("[CHAT] [SyncUp] Deleted 1 track(s) from server"), out.toString());
        assertEquals(Set.of("chime.ogg"), Tracks.hashes(Tracks.SERVER).keySet());

        out = TestGame.run("click syncup", "wait 10", "click refresh", "wait 2");
        assertEquals(Tracks.hashes(Tracks.SERVER), Tracks.hashes(Tracks.DOWNLOADS));
        assertTrue(out.contains("  \"Sync triggered for all players\" at 130,225")
            && out.contains("  \"Server list updated (1 track(s))\" at 130,225"), out.toString());
    }
}
