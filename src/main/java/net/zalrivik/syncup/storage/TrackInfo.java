package net.zalrivik.syncup.storage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

import net.minecraft.network.FriendlyByteBuf;

/**
 * One track as listed in a manifest: its file name and the lowercase hex SHA-256 of its bytes.
 */
public record TrackInfo(
        String name,
        String sha256
) {
    public static TrackInfo fromFile(Path file) throws IOException {
        return new TrackInfo(file.getFileName().toString(), computeSha256(file));
    }

    public static String computeSha256(Path file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        try (InputStream in = Files.newInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        }
        return HexFormat.of().formatHex(digest.digest());
    }

    /**
     * A bare .ogg file name: something before the extension, no path separator and no "..".
     */
    public static boolean isValidName(String name) {
        if (name == null || name.isBlank()) return false;
        if (name.contains("/") || name.contains("\\") || name.contains("..")) return false;
        return name.length() > 4 && name.toLowerCase().endsWith(".ogg");
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(name);
        buf.writeUtf(sha256);
    }

    /**
     * Fields must be read in the same order encode writes them.
     */
    public static TrackInfo decode(FriendlyByteBuf buf) {
        String name = buf.readUtf();
        String sha256 = buf.readUtf();
        return new TrackInfo(name, sha256);
    }
}
