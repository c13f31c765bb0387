/*
 * Checks the sync at login: the downloads folder starts with stale and unknown files, and after
 * the game runs it must match server storage hash for hash, with a single status entry for Dev.
 */
package net.zalrivik.syncup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.zalrivik.TestGame;
import net.zalrivik.syncup.network.PlayerSyncStatus;
import net.zalrivik.syncup.network.ServerSyncManager;

class SyncLoginTest {

    @Test
    void loginDeletesStaleDownloadsAndFetchesMissingTracks() throws IOException {
        Tracks.reset("chime.ogg", "theme.ogg");
        // It has the same name as a server track but chime's bytes, so only a hash comparison can
        // tell that it is stale.
        Tracks.put(Tracks.DOWNLOADS, "theme.ogg", "chime.ogg");
        Tracks.put(Tracks.DOWNLOADS, "unknown.ogg", "chime.ogg");

        TestGame.run("wait 10");

        assertEquals(Tracks.hashes(Tracks.SERVER), Tracks.hashes(Tracks.DOWNLOADS));
        assertEquals(List.of(new PlayerSyncStatus(TestGame.start().serverPlayer.getUUID(), "Dev", 1f, 1)), ServerSyncManager.getStatuses());
    }
}
