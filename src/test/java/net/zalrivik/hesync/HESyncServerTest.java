/*
 * Runs the cinematics sync end to end across three processes, a dedicated server and two clients,
 * each started in its own temporary folder. Game starts one process and collects its output on a
 * background thread, and await polls those lines until a match appears or 30 seconds pass. The
 * test checks that only an operator's sync runs and that uploads skip .DS_Store. It also checks
 * that afterwards the server and the other client hold exactly the operator's files, with their
 * own extra files removed.
 */
package net.zalrivik.hesync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A dedicated server and two clients as separate processes, each in its own game directory. */
class HESyncServerTest {

    /** One game process; its printed lines are collected as they come. */
    private static final class Game implements AutoCloseable {
        final List<String> lines = new CopyOnWriteArrayList<>();
        final Process process;
        final PrintWriter in;

        Game(Path dir, String... args) throws IOException {
            // Launches the same Java with the test's own class path and the game's Main class, so
            // the child process runs the code under test.
            List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.minecraft.client.main.Main"));
            command.addAll(List.of(args));
            // Merging stderr into stdout means one reader collects both streams into lines.
            process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
            in = new PrintWriter(process.getOutputStream(), true);
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // The reader is a daemon, so a child that is still printing can't keep the JVM alive.
            // CopyOnWriteArrayList lets await iterate while lines are being added.
            Thread reader = new Thread(() -> out.lines().forEach(lines::add));
            reader.setDaemon(true);
            reader.start();
        }

        String await(String text) throws InterruptedException {
            // Scans all lines from the start every 50 ms, so a line printed before the call still
            // counts.
            for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
                for (String line : lines) if (line.contains(text)) return line;
            }
            // fail always throws; the return is there only for the String result type.
            return fail("no line with '" + text + "' in " + lines);
        }

        @Override
        public void close() {
            // The processes are killed forcibly, since the games are never told to stop.
            process.destroyForcibly();
        }
    }

    private static Map<String, String> files(Path root) throws IOException {
        Map<String, String> files = new TreeMap<>();
        try (Stream<Path> walk = Files.walk(root)) {
            // Paths are made relative to the root and use forward slashes, so maps built from
            // different folders and platforms compare equal, and the TreeMap sorts them.
            for (Path p : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                files.put(root.relativize(p).toString().replace('\\', '/'), Files.readString(p));
            }
        }
        return files;
    }

    private static Path cinematics(Path dir, String... pathsAndContents) throws IOException {
        Path root = Files.createDirectories(dir.resolve("cinematics"));
        // The arguments come in path and content pairs, and parent folders are made first so that
        // nested paths such as scenes/boss.json can be written.
        for (int i = 0; i < pathsAndContents.length; i += 2) {
            Files.createDirectories(root.resolve(pathsAndContents[i]).getParent());
            Files.writeString(root.resolve(pathsAndContents[i]), pathsAndContents[i + 1]);
        }
        return root;
    }

    @Test
    void operatorMirrorsFolderToServerAndOtherPlayer(@TempDir Path srv, @TempDir Path a, @TempDir Path b) throws Exception {
        Path server = cinematics(srv, "diff.json", "old", "extra.json", "server only");
        Path alice = cinematics(a, "intro.json", "{}", "scenes/boss.json", "boss", "diff.json", "new", ".DS_Store", "x");
        Path bob = cinematics(b, "stale.json", "not listed");
        try (Game host = new Game(srv, "--server", "0")) {
            // The server's port is read from its output by removing everything up to the last
            // colon.
            String port = host.await("Server listening on 127.0.0.1:").replaceAll(".*:", "");
            try (Game aliceGame = new Game(a, "--connect", "127.0.0.1:" + port, "--name", "Alice");
                 Game bobGame = new Game(b, "--connect", "127.0.0.1:" + port, "--name", "Bob")) {
                host.await("Alice joined the game");
                host.await("Bob joined the game");

                // Before Alice is an operator, Bob's /lsync is rejected as unknown, and the
                // console's lsync is refused for not being a player.
                bobGame.in.println("/lsync");
                bobGame.await("[CHAT] Unknown or incomplete command");
                host.in.println("lsync");
                host.await("[Server] [LumieraSync] This command can only be executed by a player.");
                host.in.println("op Alice");
                host.await("[Server] Made Alice a server operator");

                aliceGame.in.println("/lsync");
                // Alice's sync completes on her side, and Bob is told that he received the files.
                aliceGame.await("[CHAT] [LumieraSync] Synced cutscenes to online players!");
                bobGame.await("[CHAT] [LumieraSync] Cinematics synchronized from server!");

                // the check mark's bytes depend on the platform's output encoding, so \W* skips it
                assertEquals(List.of("Scanning local cinematics...", "Uploading 3 modified/new cutscene(s)...",
                    "Successfully uploaded 3 cutscene(s) to server!", "Synced cutscenes to online players!"),
                    aliceGame.lines.stream().filter(l -> l.startsWith("[CHAT] [LumieraSync]"))
                        .map(l -> l.replaceAll(".*] \\W*", "")).toList());
                // Three files are uploaded: intro, scenes/boss and the changed diff. .DS_Store is
                // left out, which is why it is removed from the expected map.
                Map<String, String> expected = files(alice);
                expected.remove(".DS_Store");
                // The server's extra.json and Bob's stale.json are gone and diff.json holds
                // Alice's content, so both folders mirror hers.
                assertEquals(expected, files(server));
                assertEquals(expected, files(bob));
            }
        }
    }
}
