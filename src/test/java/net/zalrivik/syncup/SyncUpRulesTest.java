/*
 * Unit checks for SyncUp parts that need no running game: TrackInfo wire encoding and name rules,
 * cleanup of the client download folder against a manifest, FileAssembler's chunk reassembly and
 * AudioMath's easing curve. Each test works on a fresh buffer, temp folder or object, so the tests
 * share no state.
 */
package net.zalrivik.syncup;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.zalrivik.syncup.client.audio.AudioMath;
import net.zalrivik.syncup.network.FileAssembler;
import net.zalrivik.syncup.storage.SyncUpPaths;
import net.zalrivik.syncup.storage.TrackFileManager;
import net.zalrivik.syncup.storage.TrackInfo;

class SyncUpRulesTest {

    @Test
    void trackInfoRoundTripsBackToBackAndNamesAreBareOggFiles() {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        List<TrackInfo> tracks = List.of(new TrackInfo("a.ogg", "ab12"), new TrackInfo("b b.ogg", "CD34"));
        tracks.forEach(t -> t.encode(buf));
        // Two records decode back to back with nothing left readable afterwards, so each encode
        // writes a self-delimiting record and keeps the hash's letter case as given.
        assertEquals(tracks, List.of(TrackInfo.decode(buf), TrackInfo.decode(buf)));
        assertFalse(buf.isReadable());

        // An upper-case extension and a space are both accepted, so the extension check ignores
        // case.
        assertTrue(TrackInfo.isValidName("Theme 2.OGG"));
        // These are rejected: an extension with no base name, a different extension, any path
        // separator or parent step, a double dot anywhere, blank text and null.
        for (String bad : new String[] {".ogg", "a.wav", "../a.ogg", "x/a.ogg", "x\\a.ogg", "a..b.ogg", " ", null}) {
            assertFalse(TrackInfo.isValidName(bad), bad);
        }
    }

    @Test
    void cleanupKeepsOnlyFilesMatchingTheManifestIgnoringHexCase(@TempDir Path game) throws IOException {
        // Files are written into this folder right away, so this call must leave the folder
        // existing.
        Path dir = SyncUpPaths.getClientDownloadsDir(game);
        Files.writeString(dir.resolve("keep.ogg"), "k");
        Files.writeString(dir.resolve("stale.ogg"), "old");
        Files.writeString(dir.resolve("unknown.ogg"), "u");
        Files.writeString(dir.resolve("notes.txt"), "n");
        String keepSha = TrackInfo.computeSha256(dir.resolve("keep.ogg"));
        // keep.ogg matches despite its upper-case hash, while stale.ogg is listed with keep's hash
        // although its bytes differ. unknown.ogg and notes.txt are not in the manifest at all, and
        // missing.ogg names no file; only keep.ogg may survive.
        TrackFileManager.cleanClientDownloads(game, List.of(new TrackInfo("keep.ogg", keepSha.toUpperCase()),
            new TrackInfo("stale.ogg", keepSha), new TrackInfo("missing.ogg", keepSha)));
        try (var files = Files.list(dir)) {
            assertEquals(List.of("keep.ogg"), files.map(p -> p.getFileName().toString()).toList());
        }
    }

    @Test
    void chunksAssembleInIndexOrderOnlyOnceAllArrivedAndStayInsideTheFolder(@TempDir Path dir) throws IOException {
        FileAssembler assembler = new FileAssembler();
        // Index 2 of 3 arrives first; appendChunk answers false and writes nothing while any index
        // is still outstanding.
        assertFalse(assembler.appendChunk("t.ogg", 2, 3, new byte[] {5}, dir));
        assertFalse(assembler.appendChunk("t.ogg", 0, 3, new byte[] {1, 2}, dir));
        assertFalse(Files.exists(dir.resolve("t.ogg")));
        // The last missing index completes the set, and the chunks are joined in index order 0, 1,
        // 2, giving 1,2,3,4,5 whatever the arrival order.
        assertTrue(assembler.appendChunk("t.ogg", 1, 3, new byte[] {3, 4}, dir));
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, Files.readAllBytes(dir.resolve("t.ogg")));

        // Resolved against dir/in, ../out.ogg would land at dir/out.ogg; the call must refuse it
        // and write nothing there.
        assertFalse(assembler.appendChunk("../out.ogg", 0, 1, new byte[] {1}, dir.resolve("in")));
        assertFalse(Files.exists(dir.resolve("out.ogg")));
    }

    @Test
    void easingGoesFromSilenceToFullAndStrengthShapesTheCurve() {
        // The start fade runs u from 0 up to 1, the end and stop fades from 1 down to 0.
        assertEquals(0f, AudioMath.getHalfMultiplier(0f, 0.5f));
        // At the midpoint, with strength 0.5, the curve passes through 0.5 within float rounding.
        assertEquals(0.5f, AudioMath.getHalfMultiplier(0.5f, 0.5f), 1e-6);
        assertEquals(1f, AudioMath.getHalfMultiplier(1f, 0.5f));
        // At a quarter of the way, strength 1 gives a higher multiplier than strength 0, so a
        // larger strength lifts the early part of the curve.
        assertTrue(AudioMath.getHalfMultiplier(0.25f, 1f) > AudioMath.getHalfMultiplier(0.25f, 0f));
    }
}
