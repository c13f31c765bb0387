/*
 * Keeps client-side copies of the server's screen overlay layers, each an RGBA pixel buffer with a
 * stage, draw order, resolution mode and visibility, and draws them over the game GUI. Update and
 * remove payloads create, change or drop entries in a shared map keyed by layer id. Textures are
 * built and refreshed lazily, at draw time. When the optional layer-pipeline mod is loaded, each
 * layer is registered with it through reflection and drawn by its callback, and the GUI event
 * handlers here do nothing. Otherwise stages 5, 6 and 7 are drawn from the GUI render events. Each
 * draw also reports window size changes to the server.
 */
package net.zalrivik.bettertiles.client.screen;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.zalrivik.bettertiles.client.mouse.PlayerMouseClientManager;
import net.zalrivik.bettertiles.network.PlayerScreenClientInfoPayload;
import net.zalrivik.bettertiles.network.PlayerScreenRemovePayload;
import net.zalrivik.bettertiles.network.PlayerScreenUpdatePayload;

@OnlyIn(Dist.CLIENT)
public class PlayerScreenClientManager {
    /**
     * One layer's settings and pixel bytes, plus the texture made from them; dirty marks bytes not
     * yet copied into the texture.
     */
    public static class ClientLayer {
        public final String layerId;
        public int stage;
        public double order;
        public String resolutionMode;
        public int width;
        public int height;
        public boolean visible;
        public byte[] pixelBuffer;
        public DynamicTexture texture;
        public ResourceLocation location;
        /**
         * Volatile so a change made on one thread is seen by the thread that later reads it while
         * drawing.
         */
        public volatile boolean dirty = true;

        public ClientLayer(String layerId, int stage, double order, String resolutionMode, int width, int height, boolean visible, byte[] pixelBuffer) {
            this.layerId = layerId;
            this.stage = stage;
            this.order = order;
            this.resolutionMode = resolutionMode;
            this.width = width;
            this.height = height;
            this.visible = visible;
            this.pixelBuffer = pixelBuffer;
        }

        /**
         * Stage, order, mode and visibility always take the new values, but the pixels are
         * replaced only when a non-empty buffer arrives.
         */
        public void update(int stage, double order, String resolutionMode, int width, int height, boolean visible, byte[] pixelBuffer) {
            this.stage = stage;
            this.order = order;
            this.resolutionMode = resolutionMode;
            // A texture has a fixed size, so a size change drops it; the next draw finds texture
            // null and builds one at the new size.
            if (this.width != width || this.height != height) {
                deleteTexture();
            }
            this.width = width;
            this.height = height;
            this.visible = visible;
            // A null or empty buffer keeps the old pixels and leaves dirty alone, so a
            // settings-only update causes no re-upload.
            if (pixelBuffer != null && pixelBuffer.length > 0) {
                this.pixelBuffer = pixelBuffer;
                this.dirty = true;
            }
        }

        /**
         * Creates and registers the texture on first use, then copies the buffer into it row by
         * row, four bytes per pixel.
         */
        public void upload() {
            if (pixelBuffer == null || width <= 0 || height <= 0) return;

            if (texture == null) {
                texture = new DynamicTexture(width, height, false);
                texture.setFilter(false, false);
                // Characters outside a-z, 0-9, '_', '.', '-' become '_', so "Main HUD" gives
                // "main_hud"; the appended id hash keeps ids that clean up alike, such as "a b"
                // and "a_b", on different paths unless their hashes also match.
                String safe = layerId.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]", "_");
                this.location = ResourceLocation.fromNamespaceAndPath("bettertiles", "player_layer_" + safe + "_" + Math.abs(layerId.hashCode()));
                Minecraft.getInstance().getTextureManager().register(this.location, texture);
            }

            NativeImage nativeImage = texture.getPixels();
            if (nativeImage != null) {
                // A buffer shorter than width*height*4 fills only the first pixels: for a 2x2
                // layer with 8 bytes, only row 0 is written and row 1 keeps its earlier content.
                int limit = Math.min(pixelBuffer.length, width * height * 4);
                int idx = 0;
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        if (idx + 3 < limit) {
                            int r = pixelBuffer[idx] & 0xFF;
                            int g = pixelBuffer[idx + 1] & 0xFF;
                            int b = pixelBuffer[idx + 2] & 0xFF;
                            int a = pixelBuffer[idx + 3] & 0xFF;
                            // Bytes R,G,B,A = 0x11,0x22,0x33,0xFF pack as 0xFF332211: alpha in the
                            // top byte, red in the lowest.
                            nativeImage.setPixelRGBA(x, y, a << 24 | b << 16 | g << 8 | r);
                            idx += 4;
                        }
                    }
                }
                texture.upload();
            }
            // Cleared even when there was no pixel image, so the layer is not retried each frame
            // until the next update.
            dirty = false;
        }

        /**
         * Releases the texture from the manager and frees it; location is cleared in every case,
         * so rendering skips the layer until a new upload.
         */
        public void deleteTexture() {
            if (texture != null) {
                try {
                    if (location != null) {
                        Minecraft.getInstance().getTextureManager().release(location);
                    }
                } catch (Throwable ignored) {}
                // Separate try blocks let close run even if release failed.
                try {
                    texture.close();
                } catch (Throwable ignored) {}
                texture = null;
            }
            location = null;
        }
    }

    /**
     * Shared by the payload handlers, the render path and cleanup; at most one layer per id.
     */
    private static final Map<String, ClientLayer> LAYERS = new ConcurrentHashMap<>();

    public static void handleUpdate(PlayerScreenUpdatePayload payload) {
        ClientLayer layer = LAYERS.get(payload.layerId());
        if (layer == null) {
            layer = new ClientLayer(
                    payload.layerId(),
                    payload.stage(),
                    payload.order(),
                    payload.resolutionMode(),
                    payload.width(),
                    payload.height(),
                    payload.visible(),
                    payload.pixelBuffer()
            );
            LAYERS.put(payload.layerId(), layer);
        } else {
            layer.update(
                    payload.stage(),
                    payload.order(),
                    payload.resolutionMode(),
                    payload.width(),
                    payload.height(),
                    payload.visible(),
                    payload.pixelBuffer()
            );
        }
        // Runs after every update as well as on creation, so the pipeline is called with the
        // current stage and order each time.
        syncWithAUC(layer);
    }

    public static void handleRemove(PlayerScreenRemovePayload payload) {
        // Removing from the map first stops the event-driven render path from drawing this layer
        // again.
        ClientLayer layer = LAYERS.remove(payload.layerId());
        if (layer != null) {
            layer.deleteTexture();
            if (ModList.get().isLoaded("alls_useful_commands")) {
                try {
                    Class<?> pipelineClass = Class.forName("net.zalrivik.comshake.layers.LayerPipeline");
                    Method m = pipelineClass.getMethod("unregisterCustomLayer", String.class);
                    // The name must match the one used in syncWithAUC, prefix included, to
                    // unregister the same layer.
                    m.invoke(null, "bettertiles_" + payload.layerId());
                } catch (Throwable ignored) {}
            }
        }
    }

    private static void syncWithAUC(ClientLayer layer) {
        if (!ModList.get().isLoaded("alls_useful_commands")) return;
        try {
            Class<?> pipelineClass = Class.forName("net.zalrivik.comshake.layers.LayerPipeline");
            Method m = pipelineClass.getMethod("registerCustomLayer", String.class, int.class, double.class, Consumer.class);
            // The callback holds this layer object, so later updates to it are drawn without a new
            // registration; if the reflective call fails, nothing here draws the layer, since the
            // GUI events skip drawing while the mod is loaded.
            m.invoke(null, "bettertiles_" + layer.layerId, layer.stage, layer.order, (Consumer<GuiGraphics>) guiGraphics -> renderSingleLayer(guiGraphics, layer));
        } catch (Throwable ignored) {}
    }

    /**
     * The -1 sentinels never equal real window values, so the first check always sends.
     */
    private static int lastScreenWidth = -1;
    private static int lastScreenHeight = -1;
    private static double lastGuiScale = -1;
    private static int lastGuiScaledWidth = -1;
    private static int lastGuiScaledHeight = -1;

    public static void checkAndSyncClientInfo() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.getWindow() == null || mc.player == null) return;
        int screenW = mc.getWindow().getWidth();
        int screenH = mc.getWindow().getHeight();
        double guiScale = mc.getWindow().getGuiScale();
        int guiW = mc.getWindow().getGuiScaledWidth();
        int guiH = mc.getWindow().getGuiScaledHeight();

        // A change in any of the five values sends all five at once and stores them, so nothing
        // repeats until the window changes again.
        if (screenW != lastScreenWidth || screenH != lastScreenHeight || guiScale != lastGuiScale || guiW != lastGuiScaledWidth || guiH != lastGuiScaledHeight) {
            lastScreenWidth = screenW;
            lastScreenHeight = screenH;
            lastGuiScale = guiScale;
            lastGuiScaledWidth = guiW;
            lastGuiScaledHeight = guiH;
            PacketDistributor.sendToServer(new PlayerScreenClientInfoPayload(screenW, screenH, guiScale, guiW, guiH));
        }
    }

    public static void renderSingleLayer(GuiGraphics guiGraphics, ClientLayer layer) {
        // Runs before the visibility check, so window and cursor sync happen on each layer draw,
        // hidden layers included.
        checkAndSyncClientInfo();
        PlayerMouseClientManager.checkAndSendCursorPos();
        if (!layer.visible || layer.width <= 0 || layer.height <= 0) return;
        // Uploading here keeps texture creation on the render path; a missing texture, such as
        // after a resize, is rebuilt from the stored buffer.
        if (layer.dirty || layer.texture == null) {
            layer.upload();
        }
        // Still null if upload returned early, for example because no buffer has arrived yet.
        if (layer.location == null) return;

        Minecraft mc = Minecraft.getInstance();
        PoseStack pose = guiGraphics.pose();

        // Depth writes are off and blending on so overlays mix by alpha and leave the depth buffer
        // alone; both are restored after drawing.
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // "native" maps one texel to one window pixel: at GUI scale 2, a 1920-wide layer covers
        // 960 GUI units.
        if ("native".equalsIgnoreCase(layer.resolutionMode)) {
            double guiScale = mc.getWindow().getGuiScale();
            pose.pushPose();
            pose.scale((float) (1.0 / guiScale), (float) (1.0 / guiScale), 1.0F);
            guiGraphics.blit(layer.location, 0, 0, 0.0F, 0.0F, layer.width, layer.height, layer.width, layer.height);
            pose.popPose();
        } else if ("gui".equalsIgnoreCase(layer.resolutionMode)) {
            guiGraphics.blit(layer.location, 0, 0, 0.0F, 0.0F, layer.width, layer.height, layer.width, layer.height);
        } else {
            pose.pushPose();
            float scaleX = (float) guiGraphics.guiWidth() / layer.width;
            float scaleY = (float) guiGraphics.guiHeight() / layer.height;
            pose.scale(scaleX, scaleY, 1.0F);
            guiGraphics.blit(layer.location, 0, 0, 0.0F, 0.0F, layer.width, layer.height, layer.width, layer.height);
            pose.popPose();
        }

        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.depthMask(true);
    }

    @SubscribeEvent
    public static void onRenderGuiPre(RenderGuiEvent.Pre event) {
        // With the pipeline mod loaded, its registered callbacks draw the layers, so drawing here
        // as well would draw them twice.
        if (ModList.get().isLoaded("alls_useful_commands")) return;
        renderStage(5, event.getGuiGraphics());
    }

    @SubscribeEvent
    public static void onRenderGuiPost(RenderGuiEvent.Post event) {
        if (ModList.get().isLoaded("alls_useful_commands")) return;
        // Stage 5 is drawn before the vanilla GUI, stages 6 and 7 after it, in that order.
        renderStage(6, event.getGuiGraphics());
        renderStage(7, event.getGuiGraphics());
    }

    private static void renderStage(int stage, GuiGraphics guiGraphics) {
        List<ClientLayer> stageLayers = new ArrayList<>();
        for (ClientLayer layer : LAYERS.values()) {
            if (layer.stage == stage) {
                stageLayers.add(layer);
            }
        }
        // Ascending order, so the layer with the highest order is drawn last and ends up on top.
        stageLayers.sort(Comparator.comparingDouble(a -> a.order));
        for (ClientLayer layer : stageLayers) {
            renderSingleLayer(guiGraphics, layer);
        }
    }

    public static void cleanup() {
        // Each layer is unregistered from the pipeline before its texture is freed, so no callback
        // remains that would draw a layer without a texture.
        for (ClientLayer layer : LAYERS.values()) {
            if (ModList.get().isLoaded("alls_useful_commands")) {
                try {
                    Class<?> pipelineClass = Class.forName("net.zalrivik.comshake.layers.LayerPipeline");
                    Method m = pipelineClass.getMethod("unregisterCustomLayer", String.class);
                    m.invoke(null, "bettertiles_" + layer.layerId);
                } catch (Throwable ignored) {}
            }
            layer.deleteTexture();
        }
        LAYERS.clear();
        // The next server has no client info, so the first check there sends it again.
        lastScreenWidth = -1;
    }
}
