package net.zalrivik.syncup;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.zalrivik.syncup.storage.TrackInfo;

/** The syncup folders of the test game directory, which all test classes share, and the test tracks. */
final class Tracks {
    static final Path SERVER = Path.of("saves", "world", "syncup", "tracks");
    static final Path LOCAL = Path.of("syncup", "local");
    static final Path DOWNLOADS = Path.of("syncup", "downloads", "world");

    private Tracks() {
    }

    /** Empties the folders, then puts the named test tracks (chime.ogg, theme.ogg) into server storage. */
    static void reset(String... serverTracks) throws IOException {
        for (Path root : new Path[] {SERVER.getParent(), LOCAL.getParent()}) {
            if (!Files.exists(root)) continue;
            try (Stream<Path> files = Files.walk(root)) {
                for (Path p : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
            }
        }
        for (Path dir : new Path[] {SERVER, LOCAL, DOWNLOADS}) Files.createDirectories(dir);
        for (String track : serverTracks) put(SERVER, track, track);
    }

    /** Writes the test track's bytes under a name. */
    static void put(Path dir, String name, String track) throws IOException {
        try (InputStream in = Tracks.class.getResourceAsStream("/syncup/" + track)) {
            Files.write(dir.resolve(name), in.readAllBytes());
        }
    }

    /** Each file's name with its SHA-256. */
    static Map<String, String> hashes(Path dir) throws IOException {
        Map<String, String> map = new TreeMap<>();
        try (Stream<Path> files = Files.list(dir)) {
            for (Path p : files.toList()) map.put(p.getFileName().toString(), TrackInfo.computeSha256(p));
        }
        return map;
    }
}
