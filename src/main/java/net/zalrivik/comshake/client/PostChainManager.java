/*
 * Runs screen post-processing passes for one render stage. renderStage asks LayerManager's config
 * for the layer items in that stage. For each item whose effect manager is active and away from
 * its neutral value, it builds that effect's PostChain on first use, pushes the manager's current
 * values as uniforms, and processes it against the main render target. The four chains are static
 * and shared across calls, are resized when the window size changes, and are set to null after any
 * exception so a later frame rebuilds them; reset closes and clears every existing chain.
 */
package net.zalrivik.comshake.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.ResourceLocation;
import net.zalrivik.comshake.layers.LayerItem;
import net.zalrivik.comshake.layers.LayerManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Einheitlicher, stage-basierter Manager für alle Post-Chains.
 * Bearbeitet die Ausgabe für die jeweils konfigurierte Render-Stage.
 */
public class PostChainManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(PostChainManager.class);

    /**
     * Each chain stays null until its effect first runs, and again after a failure or reset; null
     * means the next qualifying frame builds it.
     */
    private static PostChain blurChain;
    private static PostChain saturationChain;
    private static PostChain chromaticChain;
    private static PostChain radialBlurChain;

    /**
     * Window size last seen by checkResize; the -1 start means the first check always counts as a
     * change.
     */
    private static int lastWidth = -1;
    private static int lastHeight = -1;

    /**
     * Rendert alle für die angegebene Stage aktivierten Effekte.
     *
     * @param stageId      Numerische ID der aktuellen Render-Stage
     * @param partialTicks Partielle Ticks
     */
    public static void renderStage(int stageId, float partialTicks) {
        Minecraft mc = Minecraft.getInstance();
        // Without a main render target there is nothing to read from or write back to, so the
        // whole stage is skipped.
        if (mc.getMainRenderTarget() == null) return;

        // Prüfen, ob wir in einer Welt sind (null = Startbildschirm / Titelbildschirm)
        if (stageId == 4 && mc.level == null) return;

        // Effects run in the order of this list, one chain per matching item.
        List<LayerItem> items = LayerManager.getConfig().getItemsInStage(stageId);
        // Returning here also skips the resize check; a size change is picked up by the next stage
        // call that has items.
        if (items.isEmpty()) return;

        // Auf Fenstergrößenänderungen prüfen
        checkResize(mc);

        for (LayerItem item : items) {
            // Nur Rendern, wenn der entsprechende Manager aktiv ist UND der Effektwert
            // ungleich der Identität ist. Dies verhindert unnötiges Post-Processing
            // (und unnötige Transparenz) für Effekte, die nicht genutzt werden.
            switch (item.getId()) {
                case "blur" -> {
                    // The 0.001 threshold keeps near-zero radii, such as the tail of an animation,
                    // from running a full blur pass.
                    if (BlurManager.isActive() && BlurManager.getCalculatedIntensity() > 0.001f) {
                        processBlur(mc, partialTicks);
                    }
                }
                // Both ids drive the same chain, so a stage listing both runs the saturation pass
                // twice.
                case "grayscale", "saturation" -> {
                    // Saturation 1.0 is the identity: 0.9995 falls within 0.001 and is skipped,
                    // while 0.99 runs the pass.
                    if (SaturationManager.isActive()
                            && Math.abs(SaturationManager.getSaturation() - 1.0f) > 0.001f) {
                        processSaturation(mc, partialTicks);
                    }
                }
                case "chromatic" -> {
                    if (ChromaticManager.isActive() && ChromaticManager.getStrength() > 0.0001f) {
                        processChromatic(mc, partialTicks);
                    }
                }
                case "radialblur" -> {
                    // getEffectiveBlurRadius rounds twice the larger blur value, so blur values of
                    // 0.2 give round(0.4) = 0 and skip the pass even while the manager is active.
                    if (RadialBlurManager.isActive() && RadialBlurManager.getEffectiveBlurRadius() > 0) {
                        processRadialBlur(mc, partialTicks);
                    }
                }
            }
        }
    }

    /**
     * Resizes every existing chain when the window width or height differs from the last recorded
     * size; chains created later are sized in their own process method instead.
     */
    private static void checkResize(Minecraft mc) {
        int w = mc.getWindow().getWidth();
        int h = mc.getWindow().getHeight();
        if (w != lastWidth || h != lastHeight) {
            lastWidth = w;
            lastHeight = h;
            if (blurChain != null) blurChain.resize(w, h);
            if (saturationChain != null) saturationChain.resize(w, h);
            if (chromaticChain != null) chromaticChain.resize(w, h);
            if (radialBlurChain != null) radialBlurChain.resize(w, h);
        }
    }

    private static void processBlur(Minecraft mc, float partialTicks) {
        try {
            if (blurChain == null) {
                // The chain is built against the main render target, with its definition loaded
                // from the default resource namespace.
                blurChain = new PostChain(mc.getTextureManager(), mc.getResourceManager(),
                        mc.getMainRenderTarget(), ResourceLocation.withDefaultNamespace("shaders/post/blur.json"));
                blurChain.resize(mc.getWindow().getWidth(), mc.getWindow().getHeight());
            }
            
            // The radius is pushed on every call because the intensity is recomputed each frame.
            blurChain.setUniform("Radius", BlurManager.getCalculatedIntensity());

            executeChain(mc, blurChain, partialTicks);
        } catch (Exception e) {
            // Any exception from building, configuring or running the chain is logged, and the
            // reference is cleared so the next qualifying frame builds a fresh chain.
            LOGGER.error("[AUC] Error executing blur post-chain", e);
            blurChain = null;
        }
    }

    private static void processSaturation(Minecraft mc, float partialTicks) {
        try {
            if (saturationChain == null) {
                saturationChain = new PostChain(mc.getTextureManager(), mc.getResourceManager(),
                        mc.getMainRenderTarget(), ResourceLocation.withDefaultNamespace("shaders/post/auc_saturation.json"));
                saturationChain.resize(mc.getWindow().getWidth(), mc.getWindow().getHeight());
            }
            
            // getSaturation also advances SaturationManager's animation, so this value is the one
            // for the current moment.
            saturationChain.setUniform("Saturation", SaturationManager.getSaturation());

            executeChain(mc, saturationChain, partialTicks);
        } catch (Exception e) {
            LOGGER.error("[AUC] Error executing saturation post-chain", e);
            saturationChain = null;
        }
    }

    private static void processChromatic(Minecraft mc, float partialTicks) {
        try {
            if (chromaticChain == null) {
                chromaticChain = new PostChain(mc.getTextureManager(), mc.getResourceManager(),
                        mc.getMainRenderTarget(), ResourceLocation.withDefaultNamespace("shaders/post/auc_chromatic.json"));
                chromaticChain.resize(mc.getWindow().getWidth(), mc.getWindow().getHeight());
            }
            
            chromaticChain.setUniform("Strength", ChromaticManager.getStrength());

            executeChain(mc, chromaticChain, partialTicks);
        } catch (Exception e) {
            LOGGER.error("[AUC] Error executing chromatic post-chain", e);
            chromaticChain = null;
        }
    }

    private static void processRadialBlur(Minecraft mc, float partialTicks) {
        try {
            if (radialBlurChain == null) {
                radialBlurChain = new PostChain(mc.getTextureManager(), mc.getResourceManager(),
                        mc.getMainRenderTarget(), ResourceLocation.withDefaultNamespace("shaders/post/auc_radial_blur.json"));
                radialBlurChain.resize(mc.getWindow().getWidth(), mc.getWindow().getHeight());
            }

            // The window size is read again here because the chain needs the aspect ratio for the
            // current frame, not the size cached by checkResize.
            int winW = mc.getWindow().getWidth();
            int winH = mc.getWindow().getHeight();
            // The zero-height guard keeps the division finite while the window has no height,
            // falling back to a square aspect.
            float aspect = winH > 0 ? (float) winW / (float) winH : 1.0f;
            // Distance from the screen centre to a corner when the height is 1: for 1920x1080 the
            // aspect is 1.7778, so sqrt(0.8889² + 0.25) = sqrt(1.0401) ≈ 1.020.
            float maxDist = (float) Math.sqrt((0.5f * aspect) * (0.5f * aspect) + 0.25f);

            // Each getter re-runs RadialBlurManager.update, so the uniforms are sampled at
            // successive moments within the same frame.
            radialBlurChain.setUniform("Scale", RadialBlurManager.getScale());
            radialBlurChain.setUniform("BlurOut", RadialBlurManager.getBlurOut());
            radialBlurChain.setUniform("BlurIn", RadialBlurManager.getBlurIn());
            // ShapeMode is 1 for circular, 2 for square and 0 for any other shape.
            radialBlurChain.setUniform("ShapeMode", RadialBlurManager.getShapeMode());
            radialBlurChain.setUniform("Aspect", aspect);
            radialBlurChain.setUniform("MaxDist", maxDist);

            executeChain(mc, radialBlurChain, partialTicks);
        } catch (Exception e) {
            LOGGER.error("[AUC] Error executing radial blur post-chain", e);
            radialBlurChain = null;
        }
    }

    /**
     * Blending and depth testing are turned off around the chain so its passes replace pixels
     * rather than mix or get depth-rejected. Afterwards the main target is bound for writing with
     * its viewport, so later drawing goes to it again. Blending is then re-enabled with the
     * default function, whatever its state was before the call.
     */
    private static void executeChain(Minecraft mc, PostChain chain, float partialTicks) {
        RenderSystem.disableBlend();
        RenderSystem.disableDepthTest();
        RenderSystem.resetTextureMatrix();
        chain.process(partialTicks);
        mc.getMainRenderTarget().bindWrite(true);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
    }

    /**
     * Closes and clears each existing chain; renderStage rebuilds them on demand, and each new
     * chain is sized when it is created.
     */
    public static void reset() {
        if (blurChain != null) {
            blurChain.close();
            blurChain = null;
        }
        if (saturationChain != null) {
            saturationChain.close();
            saturationChain = null;
        }
        if (chromaticChain != null) {
            chromaticChain.close();
            chromaticChain = null;
        }
        if (radialBlurChain != null) {
            radialBlurChain.close();
            radialBlurChain = null;
        }
    }
}
