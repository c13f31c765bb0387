// Stand-in for Minecraft's ResourceManager: the client's resources, read here from the classpath.
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** The file assets/<namespace>/<path> on the classpath, if there is one. */
    default Optional<Resource> getResource(ResourceLocation location) {
        String path = "assets/" + location.getNamespace() + "/" + location.getPath();
        ClassLoader loader = ResourceManager.class.getClassLoader();
        return loader.getResource(path) == null ? Optional.empty() : Optional.of(() -> loader.getResourceAsStream(path));
    }
}
