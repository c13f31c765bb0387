package net.zalrivik.bettertiles.client;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Opens resources through the client's resource manager, so resource packs are seen too. Set as
 * BetterTilesTextureAPI.CLIENT_RESOURCE_PROVIDER and called from the computer thread.
 */
@OnlyIn(Dist.CLIENT)
public class ClientResourceHelper {

    /**
     * Returns null when the resource is absent or cannot be opened, so the caller falls back to
     * the class path.
     */
    public static InputStream open(ResourceLocation loc) {
        Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(loc);
        if (resource.isEmpty()) {
            return null;
        }
        try {
            return resource.get().open();
        } catch (IOException e) {
            return null;
        }
    }
}
