/*
 * Keeps one process-wide LayerConfig in a static field, starting from the defaults, and lets other
 * code look up an effect's stage and order by id. loadFromServerWorld replaces that config from
 * auc_layers.json in the world folder and writes the defaults when the file is absent.
 * saveToServerWorld writes the current config back. setConfig swaps in a config built elsewhere.
 */
package net.zalrivik.comshake.layers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Globally manages layer assignments and registrations.
 */
public class LayerManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("AUC-Layers");
    /**
     * A single static instance shared by every caller, with no synchronization around reads or
     * replacement.
     */
    private static LayerConfig currentConfig = LayerConfig.createDefault();

    public static LayerConfig getConfig() {
        return currentConfig;
    }

    public static void setConfig(LayerConfig config) {
        currentConfig = config;
    }

    public static int getStage(String effectId) {
        LayerItem item = currentConfig.getItem(effectId);
        // -1 marks an unknown id; it can never be a real stage, because stages run from 1 to 7.
        return item != null ? item.getStage() : -1;
    }

    public static int getOrder(String effectId) {
        LayerItem item = currentConfig.getItem(effectId);
        // An unknown id gives 0, the same value as the first order in a stage, so callers must use
        // getStage to tell the two cases apart.
        return item != null ? item.getOrderInStage() : 0;
    }

    /**
     * Loads the layer configuration from the current world's auc_layers.json.
     * Creates a default configuration if it doesn't exist.
     */
    public static void loadFromServerWorld(MinecraftServer server) {
        try {
            Path path = server.getWorldPath(LevelResource.ROOT).resolve("auc_layers.json");
            File file = path.toFile();
            if (file.exists()) {
                String content = Files.readString(path, StandardCharsets.UTF_8);
                // fromJson already falls back to the defaults on bad content, so this catch mostly
                // sees read errors.
                currentConfig = LayerConfig.fromJson(content);
                LOGGER.info("Loaded layer configuration from world save: {}", path);
            } else {
                currentConfig = LayerConfig.createDefault();
                // saveToServerWorld logs its own failures and does not rethrow them, so the
                // "Created" message below is logged even if the write failed.
                saveToServerWorld(server);
                LOGGER.info("Created default layer configuration in world save: {}", path);
            }
        } catch (Exception e) {
            LOGGER.error("Failed to load auc_layers.json, using defaults", e);
            currentConfig = LayerConfig.createDefault();
        }
    }

    /**
     * Saves the current layer configuration to the current world's auc_layers.json.
     */
    public static void saveToServerWorld(MinecraftServer server) {
        try {
            Path path = server.getWorldPath(LevelResource.ROOT).resolve("auc_layers.json");
            String json = currentConfig.toJson();
            // Creates the file or overwrites an existing one.
            Files.writeString(path, json, StandardCharsets.UTF_8);
            LOGGER.info("Saved layer configuration to world save: {}", path);
        } catch (Exception e) {
            // A failed save is only logged; the in-memory config stays as it is.
            LOGGER.error("Failed to save auc_layers.json", e);
        }
    }
}
