package net.zalrivik.hesync.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Shared helpers of both sync sides. Paths are relative to the cinematics folder with '/'
 * separators.
 */
public class HESyncUtils {

    /**
     * Hidden files and folders (a path segment starting with '.') are never synced: they are the
     * system's and editors' own files, not cutscenes.
     */
    public static boolean isIgnored(String relPath) {
        for (String segment : relPath.split("/")) {
            if (segment.startsWith(".")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The friend push skips the same paths as the upload, so a friend's hidden files are kept.
     */
    public static boolean isFriendIgnored(String relPath) {
        return isIgnored(relPath);
    }

    /**
     * Lowercase hex SHA-256 of the file, or an empty string when it can't be read, so two
     * unreadable files never look equal to a readable one.
     */
    public static String calculateSHA256(File file) {
        try (InputStream in = Files.newInputStream(file.toPath())) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return HexFormat.of().formatHex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * Removes every directory under root that holds no file, deepest first; root itself stays, and
     * so do hidden folders (isIgnored) with all they hold.
     */
    public static void cleanEmptyDirs(File root) {
        File[] files = root.listFiles();
        if (files == null) return;

        for (File f : files) {
            if (f.isDirectory() && !isIgnored(f.getName())) {
                cleanEmptyDirs(f);
                File[] remaining = f.listFiles();
                if (remaining != null && remaining.length == 0) {
                    f.delete();
                }
            }
        }
    }

    public static void writeStringMap(FriendlyByteBuf buf, Map<String, String> map) {
        buf.writeVarInt(map.size());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            buf.writeUtf(entry.getKey());
            buf.writeUtf(entry.getValue());
        }
    }

    public static Map<String, String> readStringMap(FriendlyByteBuf buf) {
        int size = buf.readVarInt();
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < size; i++) {
            map.put(buf.readUtf(), buf.readUtf());
        }
        return map;
    }

    public static void writeStringList(FriendlyByteBuf buf, List<String> list) {
        buf.writeVarInt(list.size());
        for (String s : list) {
            buf.writeUtf(s);
        }
    }

    public static List<String> readStringList(FriendlyByteBuf buf) {
        int size = buf.readVarInt();
        List<String> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(buf.readUtf());
        }
        return list;
    }
}
