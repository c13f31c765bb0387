// Stand-in for Minecraft's PostChain: reads a post-effect chain's JSON and its passes' programs from the classpath
// (assets/<namespace>/<path>), so a missing or malformed file fails as in the game; processing draws nothing.
package net.minecraft.client.renderer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class PostChain implements AutoCloseable {
    /** Files the game itself ships. */
    private static final Set<String> GAME_FILES = Set.of("minecraft:shaders/post/blur.json", "minecraft:shaders/program/blit.json");

    public PostChain(TextureManager textures, ResourceManager resources, RenderTarget target, ResourceLocation id) throws IOException {
        JsonObject chain = read(id);
        // Chains the game ships are not read here, so their passes go unchecked.
        if (chain == null) return;
        for (JsonElement pass : chain.getAsJsonArray("passes")) {
            ResourceLocation program = ResourceLocation.parse(pass.getAsJsonObject().get("name").getAsString());
            // A program's JSON is only checked to exist and parse here; Minecraft also compiles
            // its shaders.
            read(ResourceLocation.fromNamespaceAndPath(program.getNamespace(), "shaders/program/" + program.getPath() + ".json"));
        }
    }

    private static JsonObject read(ResourceLocation id) throws IOException {
        if (GAME_FILES.contains(id.toString())) return null;
        String path = "assets/" + id.getNamespace() + "/" + id.getPath();
        try (InputStream in = PostChain.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new FileNotFoundException(id.toString());
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    public void resize(int width, int height) { }
    public void setUniform(String name, float value) { }
    public void process(float partialTicks) { }

    @Override
    public void close() { }
}
