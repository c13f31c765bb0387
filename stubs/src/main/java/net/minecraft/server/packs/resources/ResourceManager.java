// Stand-in for Minecraft's ResourceManager: the client's resources, read here from the unpacked resource packs in
// the game directory's resourcepacks/ (each folder there counts as enabled) and then from the classpath.
package net.minecraft.server.packs.resources;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** The file assets/<namespace>/<path> of the first pack folder (by name) that has it, else on the classpath. */
    default Optional<Resource> getResource(ResourceLocation location) {
        String path = "assets/" + location.getNamespace() + "/" + location.getPath();
        File[] packs = new File(Minecraft.getInstance().gameDirectory, "resourcepacks").listFiles(File::isDirectory);
        if (packs != null) {
            Arrays.sort(packs);
            for (File pack : packs) {
                File file = new File(pack, path);
                if (file.isFile()) return Optional.of(() -> new FileInputStream(file));
            }
        }
        ClassLoader loader = ResourceManager.class.getClassLoader();
        return loader.getResource(path) == null ? Optional.empty() : Optional.of(() -> loader.getResourceAsStream(path));
    }
}
