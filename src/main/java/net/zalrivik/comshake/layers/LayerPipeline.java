package net.zalrivik.comshake.layers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.zalrivik.comshake.client.FlashManager;
import net.zalrivik.comshake.client.FovManager;
import net.zalrivik.comshake.client.ShakeManager;
import net.zalrivik.comshake.client.StripsManager;
import net.zalrivik.comshake.client.TiltManager;
import net.zalrivik.comshake.client.VignetteManager;

/**
 * Centralized utility class for querying layer order and checking if a screen
 * effect has
 * been configured to run after another effect (ordered later in the pipeline).
 */
public class LayerPipeline {

    /**
     * Checks if effectA is configured to run after effectB in the pipeline:
     * a higher stage wins, and within the same stage a higher order wins.
     * Returns false if either effect is unknown.
     * 
     * Stage ordering:
     * 7. Post-HUD Overlay
     * 6. In-Game HUD & GUI
     * 5. Screen 2D (Overlay)
     * 4. Post-Processing / Shaders
     * 3. Pre-Shader Buffer
     * 2. World 3D
     * 1. 3D Camera Setup
     */
    public static boolean isProcessedAfter(String effectA, String effectB) {
        LayerItem itemA = LayerManager.getConfig().getItem(effectA);
        LayerItem itemB = LayerManager.getConfig().getItem(effectB);

        // Unknown ids give false in both directions, so neither effect counts as after the other.
        if (itemA == null || itemB == null) return false;

        if (itemA.getStage() != itemB.getStage()) {
            return itemA.getStage() > itemB.getStage();
        }

        return itemA.getOrderInStage() > itemB.getOrderInStage();
    }

    /**
     * Checks if Shake effect applies to Camera Rotation.
     */
    public static boolean shouldShakeCameraRotation() {
        // Only stage 1 rotates the camera; stages 3 and 4 produce no shake from any of these
        // checks.
        return ShakeManager.isActive() && LayerManager.getStage("shake") == 1;
    }

    /**
     * Checks if Shake effect applies to World 3D.
     */
    public static boolean shouldShakeWorld3D() {
        return ShakeManager.isActive() && LayerManager.getStage("shake") == 2;
    }

    /**
     * Checks if Shake effect applies to World 2D (Stage 5 or Stage 7).
     */
    public static boolean shouldShakeWorld2D() {
        if (!ShakeManager.isActive()) return false;
        int stage = LayerManager.getStage("shake");
        // Stage 7 makes both this and shouldShakeGui true, so shake there moves the world 2D layer
        // and the GUI.
        return stage == 5 || stage == 7;
    }

    /**
     * Checks if Shake effect applies to GUI offset (Stage 6 or Stage 7).
     */
    public static boolean shouldShakeGui() {
        if (!ShakeManager.isActive()) return false;
        int stage = LayerManager.getStage("shake");
        return stage == 6 || stage == 7;
    }

    /**
     * Checks if Tilt effect applies to Camera Rotation.
     */
    public static boolean shouldTiltCamera() {
        return TiltManager.isActive() && LayerManager.getStage("tilt") == 1;
    }

    /**
     * Checks if Tilt effect applies to GUI rotation (Stage 6 or Stage 7).
     */
    public static boolean shouldTiltGui() {
        if (!TiltManager.isActive()) return false;
        int stage = LayerManager.getStage("tilt");
        return stage == 6 || stage == 7;
    }

    /**
     * Checks if FOV effect applies.
     */
    public static boolean shouldApplyFov() {
        // A loaded config can place fov outside stage 1, and then no FOV effect applies.
        return FovManager.isActive() && LayerManager.getStage("fov") == 1;
    }

    /**
     * Renders all pre-HUD 2D overlays (Stages 3 and 5).
     */
    public static void renderPreHud(GuiGraphics guiGraphics) {
        // Stage 3 is drawn before stage 5, so stage 5 overlays sit on top.
        renderStageEffects(3, guiGraphics);
        renderStageEffects(5, guiGraphics);
    }

    /**
     * Renders In-Game HUD overlays (Stage 6).
     */
    public static void renderHud(GuiGraphics guiGraphics) {
        renderStageEffects(6, guiGraphics);
    }

    /**
     * Renders Post-HUD overlays (Stage 7).
     */
    public static void renderPostHud(GuiGraphics guiGraphics) {
        renderStageEffects(7, guiGraphics);
    }

    /**
     * A renderer added from code rather than from the config. A double order lets it sit between
     * configured items; e.g. 0.5 falls between orders 0 and 1.
     */
    public static class CustomLayer {
        public final String id;
        public final int stage;
        public final double order;
        public final Consumer<GuiGraphics> renderer;

        public CustomLayer(String id, int stage, double order, Consumer<GuiGraphics> renderer) {
            this.id = id;
            this.stage = stage;
            this.order = order;
            this.renderer = renderer;
        }
    }

    /**
     * A concurrent map, so layers can be registered or removed while a render pass iterates
     * values.
     */
    private static final Map<String, CustomLayer> CUSTOM_LAYERS = new ConcurrentHashMap<>();

    public static void registerCustomLayer(String id, int stage, double order, Consumer<GuiGraphics> renderer) {
        // Registering an existing id replaces the previous layer.
        CUSTOM_LAYERS.put(id, new CustomLayer(id, stage, order, renderer));
    }

    public static void unregisterCustomLayer(String id) {
        CUSTOM_LAYERS.remove(id);
    }

    private record RenderEntry(double order, Runnable action) {}

    private static void renderStageEffects(int stageId, GuiGraphics guiGraphics) {
        List<RenderEntry> entries = new ArrayList<>();

        List<LayerItem> items = LayerManager.getConfig().getItemsInStage(stageId);
        for (LayerItem item : items) {
            entries.add(new RenderEntry(item.getOrderInStage(), () -> renderEffect(item.getId(), guiGraphics)));
        }

        for (CustomLayer cl : CUSTOM_LAYERS.values()) {
            if (cl.stage == stageId) {
                entries.add(new RenderEntry(cl.order, () -> cl.renderer.accept(guiGraphics)));
            }
        }

        // Ascending, so lower orders draw first and higher orders end up on top. This undoes
        // getItemsInStage's descending order. The sort is stable, so on a tie (e.g. custom 1.0 vs
        // a config item at 1) the config item draws first.
        entries.sort(Comparator.comparingDouble(RenderEntry::order));

        for (RenderEntry entry : entries) {
            entry.action().run();
        }
    }

    private static void renderEffect(String id, GuiGraphics guiGraphics) {
        // Only these three ids draw here; any other id in a 2D stage draws nothing.
        switch (id) {
            case "flash" -> FlashManager.render(guiGraphics);
            case "strips" -> StripsManager.render(guiGraphics);
            case "vignette" -> VignetteManager.render(guiGraphics);
        }
    }
}
