/*
 * Checks four HESyncUtils helpers against concrete inputs. String maps and lists written to a
 * Netty-backed FriendlyByteBuf must read back equal and leave the buffer right after them. SHA-256
 * file hashes must be 64 characters long and match only for equal content. Empty folder trees are
 * pruned while hidden folders survive, and dot-named path segments count as ignored.
 */
package net.zalrivik.hesync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.zalrivik.hesync.util.HESyncUtils;

class HESyncUtilsTest {

    @Test
    void mapAndListReadBackExactlyWhatWasWritten() {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // The second key holds a non-ASCII character and a space, and the list holds an empty
        // string, so the round trip must keep multi-byte characters and zero-length entries
        // intact.
        Map<String, String> map = Map.of("a.json", "01ab", "scenes/é b.json", "ff");
        List<String> list = List.of("x", "", "dir/y.json");
        HESyncUtils.writeStringMap(buf, map);
        HESyncUtils.writeStringList(buf, list);
        // The int written after both collections is read back last, so each reader must consume
        // exactly the bytes its writer produced, no more and no fewer.
        buf.writeInt(42);

        assertEquals(map, HESyncUtils.readStringMap(buf));
        assertEquals(list, HESyncUtils.readStringList(buf));
        assertEquals(42, buf.readInt());
    }

    @Test
    void hashesAreEqualOnlyForEqualBytes(@TempDir Path dir) throws IOException {
        Path a = Files.writeString(dir.resolve("a"), "same");
        Path b = Files.writeString(dir.resolve("b"), "same");
        Path c = Files.writeString(dir.resolve("c"), "other");

        String hash = HESyncUtils.calculateSHA256(a.toFile());
        // 64 characters fits the hex form of a 32-byte SHA-256 digest.
        assertEquals(64, hash.length());
        assertEquals(hash, HESyncUtils.calculateSHA256(b.toFile()));
        assertNotEquals(hash, HESyncUtils.calculateSHA256(c.toFile()));
    }

    @Test
    void emptyFoldersAreRemovedAndOthersKept(@TempDir Path root) throws IOException {
        Files.createDirectories(root.resolve("empty/nested/deeper"));
        Files.createDirectories(root.resolve("kept/inner"));
        Files.writeString(root.resolve("kept/inner/file.json"), "{}");
        // This folder is empty but sits under a dot-named folder, and the assertion below requires
        // cleanup to leave it in place.
        Files.createDirectories(root.resolve(".git/objects"));

        HESyncUtils.cleanEmptyDirs(root.toFile());

        // The whole empty/nested/deeper chain must vanish, which needs children removed before
        // their parents: once deeper goes, nested and then empty are left empty too.
        assertFalse(Files.exists(root.resolve("empty")));
        assertTrue(Files.exists(root.resolve("kept/inner/file.json")));
        assertTrue(Files.exists(root.resolve(".git/objects")), "hidden folders stay");
        assertTrue(Files.exists(root));
    }

    @Test
    void hiddenPathsAreIgnoredOnBothSides() {
        assertTrue(HESyncUtils.isIgnored(".DS_Store"));
        // A dot-named folder in the middle of a path marks the whole path as ignored, not only a
        // leading dot.
        assertTrue(HESyncUtils.isIgnored("scenes/.cache/x.json"));
        assertFalse(HESyncUtils.isIgnored("scenes/intro.json"));
        assertTrue(HESyncUtils.isFriendIgnored(".git/config"));
        assertFalse(HESyncUtils.isFriendIgnored("intro.json"));
    }
}
