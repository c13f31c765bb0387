/*
 * Runs the cinematics sync command in one game whose cinematics folder holds a top-level and a
 * nested file. Each of the three aliases scans and reports the server as already up to date, and
 * the console is refused because the command needs a player.
 */
package net.zalrivik.hesync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.zalrivik.TestGame;

class HESyncCommandTest {

    @Test
    void playerRunsBothPhasesAndConsoleIsRefused() throws IOException {
        Path root = Path.of("cinematics");
        Files.createDirectories(root.resolve("scenes"));
        Files.writeString(root.resolve("intro.json"), "{}");
        Files.writeString(root.resolve("scenes/boss.json"), "{\"boss\":1}");

        for (String alias : new String[] {"/lumierasync", "/lsync", "/hesync"}) {
            List<String> out = TestGame.run(alias, "wait 5");
            assertEquals(List.of("[CHAT] [LumieraSync] Scanning local cinematics...",
                "[CHAT] [LumieraSync] Server cinematics are already up-to-date!"), out);
        }

        // Without a leading slash, the console line runs lsync on the server side.
        List<String> console = TestGame.run("console lsync");
        assertTrue(console.contains("[Server] [LumieraSync] This command can only be executed by a player."), console.toString());
    }
}
