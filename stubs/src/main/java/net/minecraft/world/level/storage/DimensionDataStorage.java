// Stand-in for Minecraft's DimensionDataStorage: a level's saved data by name, read from and written to
// <name>.dat (gzipped NBT, the data under "data") in the world's data folder.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path dataFolder;

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, n -> {
            Path file = dataFolder.resolve(n + ".dat");
            try {
                // The factory's data-fix type is ignored and null is passed as registries;
                // Minecraft updates the tag with its data fixer and passes the level's registries.
                return Files.exists(file) ? factory.deserializer().apply(NbtIo.readCompressed(file).getCompound("data"), null) : factory.constructor().get();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /** Writes the dirty data. */
    public void save() {
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            if (!entry.getValue().isDirty()) continue;
            CompoundTag root = new CompoundTag();
            root.put("data", entry.getValue().save(new CompoundTag(), null));
            try {
                Files.createDirectories(dataFolder);
                NbtIo.writeCompressed(root, dataFolder.resolve(entry.getKey() + ".dat"));
            } catch (IOException e) {
                // A failed write throws here and the data stays dirty; Minecraft logs the failure
                // and goes on.
                throw new UncheckedIOException(e);
            }
            entry.getValue().setDirty(false);
        }
    }
}
