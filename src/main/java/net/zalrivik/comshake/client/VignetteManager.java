/*
 * Drives a full-screen coloured vignette overlay with two modes: a timed effect whose scale
 * follows an easing multiplier over a fixed duration and then clears, and a persistent effect that
 * eases from its current state toward a target and holds there until it is reset. All state is
 * static. The start methods set targets and timestamps. On each frame, render calls updateValues
 * to turn elapsed System.nanoTime into the current scale, colour, fade and shape, then rebuilds a
 * 512-by-512 alpha texture only when those values move past small tolerances, and stretches it
 * over the GUI-scaled screen. For circular shapes scale 1 means no vignette, while for other
 * shapes scale 0 does. captureSnapshot and restoreSnapshot copy the animation state out and back,
 * leaving the texture cache alone.
 */
package net.zalrivik.comshake.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class VignetteManager {

    /**
     * Master switch: render draws nothing while it is false. It is cleared by reset, directly or
     * through updateValues, or by restoreSnapshot.
     */
    private static boolean active = false;
    /**
     * Selects which state group updateValues reads: the perm fields when true, the timed fields
     * when false.
     */
    private static boolean isPerm = false;
    /**
     * Extreme scale of the timed effect, clamped to 0..1; the easing multiplier decides how close
     * the current scale gets to it.
     */
    private static float peakScale = 0.0f;
    private static float durationSec = 0.0f;
    /**
     * System.nanoTime taken at startVignette; progress is measured from it, so it does not depend
     * on frame rate.
     */
    private static long startTimeNs = 0;
    private static float easing = 0.7f;
    private static boolean noEasing = false;

    /**
     * Timed colour and fade stay constant for the whole timed effect; only the scale animates.
     */
    private static float timedR = 0.0f;
    private static float timedG = 0.0f;
    private static float timedB = 0.0f;
    private static float timedFadeStrength = 0.0f;
    private static String timedShape = "display";

    /**
     * True while the resetPermVignette fade-out runs. When it finishes, updateValues calls reset.
     * startPermVignette treats this state as one it cannot continue from.
     */
    private static boolean isPermResetting = false;
    /**
     * Each perm value is blended linearly between its Start and Target field by the eased
     * multiplier, so the Start fields hold the state at which the transition began.
     */
    private static float permStartScale = 0.0f;
    private static float permTargetScale = 0.0f;
    private static float permStartR = 0.0f;
    private static float permTargetR = 0.0f;
    private static float permStartG = 0.0f;
    private static float permTargetG = 0.0f;
    private static float permStartB = 0.0f;
    private static float permTargetB = 0.0f;
    private static float permStartFadeStrength = 0.0f;
    private static float permTargetFadeStrength = 0.0f;
    private static String permStartShape = "display";
    private static String permTargetShape = "display";
    private static float permDurationSec = 0.0f;
    private static long permStartTimeNs = 0;
    private static float permEasing = 0.7f;
    private static boolean permNoEasing = false;
    /**
     * Results of the latest updateValues call. render draws from them, and the perm start and
     * reset methods begin from them so a new transition continues from what is on screen.
     */
    private static float lastCalculatedScale = 0.0f;
    private static float lastCalculatedR = 0.0f;
    private static float lastCalculatedG = 0.0f;
    private static float lastCalculatedB = 0.0f;
    private static float lastCalculatedFadeStrength = 0.0f;
    private static String currentShape = "display";
    private static float shapeMorphProgress = 1.0f; // 0.0 = startShape, 1.0 = targetShape
    /**
     * Shape pair given to the texture builder; when the two differ, shapeMorphProgress cross-fades
     * their alpha masks.
     */
    private static String activeStartShape = "display";
    private static String activeTargetShape = "display";

    /**
     * Side length of the square mask texture; it is stretched over the screen, so its resolution
     * does not follow the window size.
     */
    private static final int TEX_SIZE = 512;
    private static final ResourceLocation VIGNETTE_TEX_ID = ResourceLocation.fromNamespaceAndPath("alls_useful_commands", "textures/dynamic/vignette");
    private static LinearDynamicTexture dynamicTexture = null;
    private static NativeImage nativeImage = null;
    /**
     * Inputs of the last texture upload, kept so the 262,144-pixel mask is rebuilt only when they
     * change; the -1 starting values never match a real GUI size, so the first render always
     * uploads.
     */
    private static float lastUploadedScale = -1.0f;
    private static float lastUploadedFadeStrength = -1.0f;
    private static int lastUploadedR = -1;
    private static int lastUploadedG = -1;
    private static int lastUploadedB = -1;
    private static String lastUploadedStartShape = "";
    private static String lastUploadedTargetShape = "";
    private static float lastUploadedMorphProgress = -1.0f;
    private static int lastUploadedGuiW = -1;
    private static int lastUploadedGuiH = -1;

    /**
     * Starts a timed vignette and cancels any persistent one. A duration at or below 0.0001
     * seconds clears everything instead, as does a scale that would show nothing: at least 0.9999
     * for circular, at most 0.0001 otherwise. Shape names are lower-cased and null becomes
     * display. Scale, colours, fade and easing are clamped to 0..1, while the duration is kept as
     * given.
     */
    public static void startVignette(String shape, float scale, float r, float g, float b, float fadeStrength, float duration, float easingVal, boolean noEasingVal) {
        if (duration <= 0.0001f) {
            reset();
            return;
        }
        String safeShape = shape != null ? shape.toLowerCase() : "display";
        if ("circular".equals(safeShape)) {
            if (scale >= 0.9999f) {
                reset();
                return;
            }
        } else {
            if (scale <= 0.0001f) {
                reset();
                return;
            }
        }

        isPerm = false;
        isPermResetting = false;

        lastCalculatedScale = 0.0f;
        peakScale = Math.max(0.0f, Math.min(1.0f, scale));
        timedR = Math.max(0.0f, Math.min(1.0f, r));
        timedG = Math.max(0.0f, Math.min(1.0f, g));
        timedB = Math.max(0.0f, Math.min(1.0f, b));
        timedFadeStrength = Math.max(0.0f, Math.min(1.0f, fadeStrength));
        timedShape = safeShape;

        // Start and target are the same shape with morph at 1, so the texture builder takes its
        // single-shape path.
        currentShape = timedShape;
        activeStartShape = timedShape;
        activeTargetShape = timedShape;
        shapeMorphProgress = 1.0f;

        durationSec = duration;
        easing = Math.max(0.0f, Math.min(1.0f, easingVal));
        noEasing = noEasingVal;

        startTimeNs = System.nanoTime();
        active = true;
    }

    /**
     * Starts or retargets a persistent vignette. If a persistent one is already running and not
     * fading out, every value starts from the last computed frame, so the change is continuous.
     * Otherwise the scale starts at the neutral value for the new shape (1 for circular, 0
     * otherwise), and colour and fade start at their targets. Unlike startVignette, a zero
     * duration is accepted, and updateValues then applies the targets on the next frame.
     */
    public static void startPermVignette(String shape, float targetScale, float r, float g, float b, float fadeStrength, float duration, float easingVal, boolean noEasingVal) {
        boolean canInterpolate = active && isPerm && !isPermResetting;
        isPerm = true;
        isPermResetting = false;

        String safeShape = shape != null ? shape.toLowerCase() : "display";
        // Example: retargeting a running display vignette at scale 0.4 to circular 0.6 starts from
        // 0.4, while a fresh circular call starts from 1.0 and closes in toward 0.6.
        permStartScale = canInterpolate ? lastCalculatedScale : ("circular".equals(safeShape) ? 1.0f : 0.0f);
        permTargetScale = Math.max(0.0f, Math.min(1.0f, targetScale));
        permStartR = canInterpolate ? lastCalculatedR : Math.max(0.0f, Math.min(1.0f, r));
        permTargetR = Math.max(0.0f, Math.min(1.0f, r));
        permStartG = canInterpolate ? lastCalculatedG : Math.max(0.0f, Math.min(1.0f, g));
        permTargetG = Math.max(0.0f, Math.min(1.0f, g));
        permStartB = canInterpolate ? lastCalculatedB : Math.max(0.0f, Math.min(1.0f, b));
        permTargetB = Math.max(0.0f, Math.min(1.0f, b));
        permStartFadeStrength = canInterpolate ? lastCalculatedFadeStrength : Math.max(0.0f, Math.min(1.0f, fadeStrength));
        permTargetFadeStrength = Math.max(0.0f, Math.min(1.0f, fadeStrength));
        permStartShape = canInterpolate ? currentShape : safeShape;
        permTargetShape = safeShape;

        activeStartShape = permStartShape;
        activeTargetShape = permTargetShape;
        // Morph starts at 0 only when the shapes differ; with equal shapes it stays at 1 and the
        // single-shape path is used throughout.
        shapeMorphProgress = permStartShape.equals(permTargetShape) ? 1.0f : 0.0f;

        permDurationSec = Math.max(0.0f, duration);
        permEasing = Math.max(0.0f, Math.min(1.0f, easingVal));
        permNoEasing = noEasingVal;
        permStartTimeNs = System.nanoTime();
        active = true;
    }

    /**
     * Fades the vignette out over the given duration. Scale moves to the neutral value of the
     * current shape and fade strength moves to 0, while colours and shape stay fixed; updateValues
     * calls reset once the time runs out. When nothing is active, or the duration is at most
     * 0.0001, the vignette clears at once. A running timed effect is also turned into a persistent
     * fade-out from its current values.
     */
    public static void resetPermVignette(float duration, float easingVal, boolean noEasingVal) {
        if (!active) {
            reset();
            return;
        }
        if (duration <= 0.0001f) {
            reset();
            return;
        }
        isPerm = true;
        isPermResetting = true;
        permStartScale = lastCalculatedScale;
        permTargetScale = "circular".equalsIgnoreCase(currentShape) ? 1.0f : 0.0f;
        permStartR = lastCalculatedR;
        permTargetR = lastCalculatedR;
        permStartG = lastCalculatedG;
        permTargetG = lastCalculatedG;
        permStartB = lastCalculatedB;
        permTargetB = lastCalculatedB;
        permStartFadeStrength = lastCalculatedFadeStrength;
        permTargetFadeStrength = 0.0f;
        permStartShape = currentShape;
        permTargetShape = currentShape;

        activeStartShape = currentShape;
        activeTargetShape = currentShape;
        shapeMorphProgress = 1.0f;

        permDurationSec = Math.max(0.0f, duration);
        permEasing = Math.max(0.0f, Math.min(1.0f, easingVal));
        permNoEasing = noEasingVal;
        permStartTimeNs = System.nanoTime();
    }

    /**
     * Leaves the colour, fade and target fields as they are, because each start method rewrites
     * the fields it later reads.
     */
    public static void reset() {
        active = false;
        isPerm = false;
        isPermResetting = false;
        lastCalculatedScale = 0.0f;
        shapeMorphProgress = 1.0f;
    }

    public static boolean isActive() {
        return active;
    }

    /**
     * Advances the animation to the current time. Persistent mode blends each start value toward
     * its target, snaps to the targets once the duration has passed, and ends a fade-out with
     * reset. Timed mode derives the scale from peakScale and clears itself once its duration has
     * passed.
     */
    private static void updateValues() {
        if (!active) return;

        if (isPerm) {
            long now = System.nanoTime();
            // Nanoseconds are converted to seconds: 1.5e9 ns elapsed gives 1.5.
            float elapsedSec = (now - permStartTimeNs) / 1_000_000_000.0f;
            // Past the end, the targets are written exactly rather than blended, and morph is set
            // to 1, so the held state matches the request.
            if (permDurationSec <= 0.0001f || elapsedSec >= permDurationSec) {
                lastCalculatedScale = permTargetScale;
                lastCalculatedR = permTargetR;
                lastCalculatedG = permTargetG;
                lastCalculatedB = permTargetB;
                lastCalculatedFadeStrength = permTargetFadeStrength;

                currentShape = permTargetShape;
                activeStartShape = permTargetShape;
                activeTargetShape = permTargetShape;
                shapeMorphProgress = 1.0f;

                if (isPermResetting) {
                    reset();
                }
                return;
            }

            // Example: 0.5 s into a 2 s transition gives progress 0.25; with permNoEasing, a scale
            // going from 0.2 to 0.6 becomes 0.2 + 0.4 * 0.25 = 0.3.
            float progress = Math.max(0.0f, Math.min(1.0f, elapsedSec / permDurationSec));
            float mult = permNoEasing ? progress : BezierMath.getHalfMultiplier(progress, permEasing);
            lastCalculatedScale = permStartScale + (permTargetScale - permStartScale) * mult;
            lastCalculatedR = permStartR + (permTargetR - permStartR) * mult;
            lastCalculatedG = permStartG + (permTargetG - permStartG) * mult;
            lastCalculatedB = permStartB + (permTargetB - permStartB) * mult;
            lastCalculatedFadeStrength = permStartFadeStrength + (permTargetFadeStrength - permStartFadeStrength) * mult;

            // currentShape flips to the target halfway through the blend. It decides which neutral
            // value render and resetPermVignette test against, while the texture uses the full
            // cross-fade.
            currentShape = (mult >= 0.5f) ? permTargetShape : permStartShape;
            activeStartShape = permStartShape;
            activeTargetShape = permTargetShape;
            shapeMorphProgress = mult;
            return;
        }

        long now = System.nanoTime();
        float elapsedSec = (now - startTimeNs) / 1_000_000_000.0f;
        // Timed effects end with reset instead of holding their final value.
        if (elapsedSec >= durationSec) {
            reset();
            return;
        }

        float progress = Math.max(0.0f, Math.min(1.0f, elapsedSec / durationSec));
        float multiplier = BezierMath.getMultiplier(progress, easing, noEasing);
        if ("circular".equals(timedShape)) {
            // Circular scale is inverted: 1.0 means no vignette, so move from 1.0 towards the peak.
            lastCalculatedScale = 1.0f - ((1.0f - peakScale) * multiplier);
        } else {
            // Other shapes grow from 0 toward the peak: peak 0.4 with multiplier 0.5 gives 0.2.
            // The circular branch with peak 0.3 and the same multiplier gives 1 - 0.7 * 0.5 =
            // 0.65.
            lastCalculatedScale = peakScale * multiplier;
        }
        // Copied on every frame so render reads a single set of fields in either mode.
        lastCalculatedR = timedR;
        lastCalculatedG = timedG;
        lastCalculatedB = timedB;
        lastCalculatedFadeStrength = timedFadeStrength;

        currentShape = timedShape;
        activeStartShape = timedShape;
        activeTargetShape = timedShape;
        shapeMorphProgress = 1.0f;
    }

    /**
     * Per-frame entry point. It updates the animation, then skips drawing when the effect just
     * ended, when the scale sits at the neutral value for currentShape, or when the window has no
     * usable GUI size. Otherwise it converts the colour to 0..255 integers and draws the mask.
     */
    public static void render(GuiGraphics guiGraphics) {
        if (!isActive()) return;

        updateValues();
        // Checked again because updateValues may have called reset on this frame.
        if (!isActive()) return;
        float scale = lastCalculatedScale;
        float fadeStrength = lastCalculatedFadeStrength;
        String curS = currentShape != null ? currentShape.toLowerCase() : "display";
        if ("circular".equals(curS)) {
            if (scale >= 0.9999f) return;
        } else {
            if (scale <= 0.0001f) return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.getWindow() == null) return;
        int guiW = mc.getWindow().getGuiScaledWidth();
        int guiH = mc.getWindow().getGuiScaledHeight();
        if (guiW <= 0 || guiH <= 0) return;

        // Colours stay within 0..1 through clamping and through interpolation between clamped
        // values, so 0.5 gives round(127.5) = 128 and each result fits the byte the ABGR packing
        // expects.
        int red = Math.round(lastCalculatedR * 255.0f);
        int grn = Math.round(lastCalculatedG * 255.0f);
        int blu = Math.round(lastCalculatedB * 255.0f);

        String startS = activeStartShape != null ? activeStartShape.toLowerCase() : "display";
        String targetS = activeTargetShape != null ? activeTargetShape.toLowerCase() : "display";
        float morph = shapeMorphProgress;

        // Either test selects the single-shape path. Passing targetS twice with morph 1 keeps the
        // upload cache keys equal across every frame of a settled shape.
        if (startS.equals(targetS) || morph >= 1.0f) {
            renderSmoothTexture(guiGraphics, mc, guiW, guiH, targetS, targetS, 1.0f, scale, red, grn, blu, fadeStrength, 1.0f);
        } else {
            renderSmoothTexture(guiGraphics, mc, guiW, guiH, startS, targetS, morph, scale, red, grn, blu, fadeStrength, 1.0f);
        }
    }

    /**
     * Builds the mask texture on first use and registers it under VIGNETTE_TEX_ID. It redraws the
     * pixels only when the inputs have moved past the tolerances, then blits the texture over the
     * whole GUI with blending on and depth testing off. alphaFactor multiplies the mask through
     * setColor; render always passes 1.0.
     */
    private static void renderSmoothTexture(GuiGraphics guiGraphics, Minecraft mc, int guiW, int guiH, String startShape, String targetShape, float morphProgress, float scale, int red, int grn, int blu, float fadeStrength, float alphaFactor) {
        if (alphaFactor <= 0.001f) return;
        if (dynamicTexture == null) {
            nativeImage = new NativeImage(NativeImage.Format.RGBA, TEX_SIZE, TEX_SIZE, false);
            dynamicTexture = new LinearDynamicTexture(nativeImage);
            mc.getTextureManager().register(VIGNETTE_TEX_ID, dynamicTexture);
        }

        // Values are compared with the last uploaded ones, not the previous frame's, so slow
        // drifts still trigger an upload once they add up past 0.005 for morph or 0.001 for scale
        // and fade.
        boolean needsUpload = (lastUploadedGuiW != guiW) || (lastUploadedGuiH != guiH) ||
                (lastUploadedR != red) || (lastUploadedG != grn) || (lastUploadedB != blu) ||
                (!startShape.equals(lastUploadedStartShape)) || (!targetShape.equals(lastUploadedTargetShape)) ||
                (Math.abs(lastUploadedMorphProgress - morphProgress) > 0.005f) ||
                (Math.abs(lastUploadedScale - scale) > 0.001f) ||
                (Math.abs(lastUploadedFadeStrength - fadeStrength) > 0.001f);

        if (needsUpload) {
            updateDynamicTexturePixels(startShape, targetShape, morphProgress, scale, red, grn, blu, fadeStrength, guiW, guiH);
            dynamicTexture.upload();
            lastUploadedGuiW = guiW;
            lastUploadedGuiH = guiH;
            lastUploadedR = red;
            lastUploadedG = grn;
            lastUploadedB = blu;
            lastUploadedStartShape = startShape;
            lastUploadedTargetShape = targetShape;
            lastUploadedMorphProgress = morphProgress;
            lastUploadedScale = scale;
            lastUploadedFadeStrength = fadeStrength;
        }

        // Depth testing and depth writes are switched off so the overlay covers everything already
        // drawn without leaving depth values behind; all of this state is put back after the blit.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        guiGraphics.setColor(1.0f, 1.0f, 1.0f, alphaFactor);
        // Region size and texture size are both guiW by guiH from origin 0,0, so the whole
        // 512-pixel texture is stretched once across the screen.
        guiGraphics.blit(
                VIGNETTE_TEX_ID,
                0,
                0,
                0.0f,
                0.0f,
                guiW,
                guiH,
                guiW,
                guiH
        );
        // Restores the colour multiplier so later GUI draws are not tinted by alphaFactor.
        guiGraphics.setColor(1.0f, 1.0f, 1.0f, 1.0f);

        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    /**
     * Returns the mask alpha for one texel at normalized u, v. Circular uses the distance from the
     * centre, corrected by aspect and divided by maxDist so a screen corner reads 1: alpha is 0
     * inside scale, fade strength just past it, and rises linearly to 1 at the corner. Other
     * shapes use the distance to the nearest edge, doubled so the centre line reads 1: alpha rises
     * from fade at distance scale to 1 at the edge, and square quantizes that rise into twelve
     * steps.
     */
    private static float computeShapeAlpha(String shape, float u, float v, float scale, float fadeStrength, float aspect, float maxDist) {
        float fade = Math.max(0.0f, Math.min(1.0f, fadeStrength));

        if ("circular".equalsIgnoreCase(shape)) {
            if (scale >= 0.9999f) return 0.0f;
            float effScale = Math.max(0.0f, scale);
            float dx = (u - 0.5f) * aspect;
            float dy = v - 0.5f;
            float d = (float) Math.sqrt(dx * dx + dy * dy);

            // Example at 16:9: aspect is 1.778 and maxDist 1.020. With scale 0.5 and fade 0.2, a
            // texel at D = 0.75 gets t = 0.25 / 0.5 = 0.5 and alpha 0.2 + 0.8 * 0.5 = 0.6.
            float D = d / maxDist;
            // At scale 0 there is no clear centre: the ramp starts at D = 0, so the centre gets
            // fade strength.
            if (effScale > 0.00001f && D <= effScale) {
                return 0.0f;
            }
            if (D >= 1.0f) {
                return 1.0f;
            }

            float denom = Math.max(0.0001f, 1.0f - effScale);
            float t = Math.max(0.0f, Math.min(1.0f, (D - effScale) / denom));
            return fade + (1.0f - fade) * t;
        }

        if (scale <= 0.0001f) return 0.0f;

        // Example: u = 0.1 and v = 0.5 give edge distances 0.2 and 1.0, so distFromEdge is 0.2;
        // with scale 0.4, rawT = 0.2 / 0.4 = 0.5.
        float edgeDistX = Math.min(u, 1.0f - u) * 2.0f;
        float edgeDistY = Math.min(v, 1.0f - v) * 2.0f;
        float distFromEdge = Math.min(edgeDistX, edgeDistY);
        if (distFromEdge >= scale) {
            return 0.0f;
        }

        float rawT = Math.max(0.0f, Math.min(1.0f, (scale - distFromEdge) / Math.max(0.0001f, scale)));
        if ("square".equalsIgnoreCase(shape)) {
            // Steps of 1/12: rawT 0.55 gives floor(6.6) / 12 = 0.5, the same result as rawT 0.5.
            float stepped = (float) Math.floor(rawT * 12.0f) / 12.0f;
            return fade + (1.0f - fade) * stepped;
        }

        return fade + (1.0f - fade) * rawT;
    }

    /**
     * Fills every texel of the mask with alpha from computeShapeAlpha, or a linear blend of two
     * shapes' alphas while morphing. Every pixel carries the same colour, so only alpha varies.
     * Texel centres are sampled at (i + 0.5) / 512, so u and v never reach exactly 0 or 1.
     */
    private static void updateDynamicTexturePixels(String startShape, String targetShape, float morphProgress, float scale, int red, int grn, int blu, float fadeStrength, int guiW, int guiH) {
        float aspect = (float) guiW / (float) guiH;
        // Distance from the centre to a corner in aspect-corrected space: 16:9 gives sqrt(0.889 *
        // 0.889 + 0.25), about 1.020. computeShapeAlpha divides circular distances by it so
        // corners land on 1.
        float maxDist = (float) Math.sqrt(0.5f * aspect * (0.5f * aspect) + 0.5f * 0.5f);
        for (int y = 0; y < TEX_SIZE; y++) {
            float v = (y + 0.5f) / TEX_SIZE;
            for (int x = 0; x < TEX_SIZE; x++) {
                float u = (x + 0.5f) / TEX_SIZE;
                float alpha;

                if (startShape.equals(targetShape) || morphProgress >= 1.0f) {
                    alpha = computeShapeAlpha(targetShape, u, v, scale, fadeStrength, aspect, maxDist);
                } else {
                    // Interpolate between shape A and shape B smoothly as morphProgress advances 0->1
                    float a0 = computeShapeAlpha(startShape, u, v, scale, fadeStrength, aspect, maxDist);
                    float a1 = computeShapeAlpha(targetShape, u, v, scale, fadeStrength, aspect, maxDist);
                    // At morph 0.25, a texel with alpha 0.2 in the start shape and 0.6 in the
                    // target gets 0.2 * 0.75 + 0.6 * 0.25 = 0.3.
                    alpha = a0 * (1.0f - morphProgress) + a1 * morphProgress;
                }

                int a = Math.round(Math.max(0.0f, Math.min(1.0f, alpha)) * 255.0f);
                // NativeImage#setPixelRGBA expects the pixel packed as ABGR.
                int abgr = (a << 24) | (blu << 16) | (grn << 8) | red;
                nativeImage.setPixelRGBA(x, y, abgr);
            }
        }
    }

    /**
     * Immutable copy of every animation field, in the order captureSnapshot writes them and
     * restoreSnapshot reads them back; the texture and its upload cache are not part of it.
     */
    public record Snapshot(
            boolean active,
            boolean isPerm,
            boolean isPermResetting,
            float permStartScale,
            float permTargetScale,
            float permStartR,
            float permTargetR,
            float permStartG,
            float permTargetG,
            float permStartB,
            float permTargetB,
            float permStartFadeStrength,
            float permTargetFadeStrength,
            String permStartShape,
            String permTargetShape,
            String activeStartShape,
            String activeTargetShape,
            float shapeMorphProgress,
            float permDurationSec,
            float permEasing,
            boolean permNoEasing,
            long permStartTimeNs,
            float lastCalculatedScale,
            float lastCalculatedR,
            float lastCalculatedG,
            float lastCalculatedB,
            float lastCalculatedFadeStrength,
            String currentShape,
            float peakScale,
            float timedR,
            float timedG,
            float timedB,
            float timedFadeStrength,
            String timedShape,
            float durationSec,
            float easing,
            boolean noEasing,
            long startTimeNs
    ) {
    }

    /**
     * Times are stored as raw System.nanoTime values, so a snapshot restored later counts the time
     * that passed in between, and its transition may finish on the next frame.
     */
    public static Snapshot captureSnapshot() {
        return new Snapshot(
                active,
                isPerm,
                isPermResetting,
                permStartScale,
                permTargetScale,
                permStartR,
                permTargetR,
                permStartG,
                permTargetG,
                permStartB,
                permTargetB,
                permStartFadeStrength,
                permTargetFadeStrength,
                permStartShape,
                permTargetShape,
                activeStartShape,
                activeTargetShape,
                shapeMorphProgress,
                permDurationSec,
                permEasing,
                permNoEasing,
                permStartTimeNs,
                lastCalculatedScale,
                lastCalculatedR,
                lastCalculatedG,
                lastCalculatedB,
                lastCalculatedFadeStrength,
                currentShape,
                peakScale,
                timedR,
                timedG,
                timedB,
                timedFadeStrength,
                timedShape,
                durationSec,
                easing,
                noEasing,
                startTimeNs
        );
    }

    /**
     * Writes every field back from s, and a null snapshot clears the vignette. The texture cache
     * is left untouched, and the next render compares against it as usual.
     */
    public static void restoreSnapshot(Snapshot s) {
        if (s == null) {
            reset();
            return;
        }
        active = s.active;
        isPerm = s.isPerm;
        isPermResetting = s.isPermResetting;
        permStartScale = s.permStartScale;
        permTargetScale = s.permTargetScale;
        permStartR = s.permStartR;
        permTargetR = s.permTargetR;
        permStartG = s.permStartG;
        permTargetG = s.permTargetG;
        permStartB = s.permStartB;
        permTargetB = s.permTargetB;
        permStartFadeStrength = s.permStartFadeStrength;
        permTargetFadeStrength = s.permTargetFadeStrength;
        permStartShape = s.permStartShape;
        permTargetShape = s.permTargetShape;
        activeStartShape = s.activeStartShape;
        activeTargetShape = s.activeTargetShape;
        shapeMorphProgress = s.shapeMorphProgress;
        permDurationSec = s.permDurationSec;
        permEasing = s.permEasing;
        permNoEasing = s.permNoEasing;
        permStartTimeNs = s.permStartTimeNs;
        lastCalculatedScale = s.lastCalculatedScale;
        lastCalculatedR = s.lastCalculatedR;
        lastCalculatedG = s.lastCalculatedG;
        lastCalculatedB = s.lastCalculatedB;
        lastCalculatedFadeStrength = s.lastCalculatedFadeStrength;
        currentShape = s.currentShape;
        peakScale = s.peakScale;
        timedR = s.timedR;
        timedG = s.timedG;
        timedB = s.timedB;
        timedFadeStrength = s.timedFadeStrength;
        timedShape = s.timedShape;
        durationSec = s.durationSec;
        easing = s.easing;
        noEasing = s.noEasing;
        startTimeNs = s.startTimeNs;
    }
}
