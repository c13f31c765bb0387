/*
 * Builds one floating editor panel for a single screen effect, chosen by EffectType, and keeps a
 * live preview of that effect in step with the panel's fields. The constructor sizes the panel
 * from the type, then initControls creates that effect's widgets and registers them in three lists
 * that rendering and every input handler walk. Each widget's change callback checks the text,
 * copies the value onto its paired slider or text input, and calls applyPreview, which sends the
 * parsed values to the matching effect manager, or neutral values when a field is invalid.
 * generateCommand turns the same fields into a command line with placeholders, and revertToNeutral
 * and onClose undo the preview and close the colour picker when the panel goes away.
 */
package net.zalrivik.comshake.client.gui.editor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

/**
 * A panel is built for exactly one effect type and never switches to another, so only that type's
 * widget fields below are ever assigned; the others stay null for the life of the panel.
 */
public class EditWindow extends EditorWindow {
    public final EffectType type;
    public enum EffectType {
        /**
         * Each constant carries a lowercase id that the constructor passes to the superclass as
         * the panel's title.
         */
        FOV("fov"), VIGNETTE("vignette"), RADIAL_BLUR("radialblur"), CHROMATIC("chromatic"), SATURATION("saturation"),
        TILT("tilt"), STRIPS("strips"), BLUR("blur"), SHAKE("shake"), VOLUME("volume");

        public final String id;
        EffectType(String id) { this.id = id; }
    }

    /**
     * Flipped by the "perm" checkbox in mouseClicked. When set, isModified always answers true and
     * generateCommand uses the "/permcom" prefix instead of "/com".
     */
    public boolean isPerm = false;

    /**
     * Every widget created in initControls is added to exactly one of these lists; renderContent
     * and the mouse and key handlers loop over the lists rather than the named fields, so a widget
     * left out of its list is neither drawn nor clickable.
     */
    private final List<EditorWidgets.TextInput> textInputs = new ArrayList<>();
    private final List<EditorWidgets.Slider> sliders = new ArrayList<>();
    private final List<EditorWidgets.Dropdown> dropdowns = new ArrayList<>();
    /**
     * Non-null only while this panel has a colour picker open; the colour text inputs push typed
     * colours into it, and toggleColorPicker and onClose clear it.
     */
    private ColorPickerWindow colorPicker = null;

    private EditorWidgets.TextInput fovInput;
    /**
     * The game's FOV option read once at construction; isModified compares the FOV text against
     * it, so the same value typed back in does not count as a change.
     */
    private float initialFov;
    
    private EditorWidgets.Dropdown vignetteShapeDropdown;
    private EditorWidgets.TextInput vignetteScaleInput;
    private EditorWidgets.Slider vignetteScaleSlider;
    private EditorWidgets.TextInput vignetteFadeStrengthInput;
    private EditorWidgets.Slider vignetteFadeStrengthSlider;
    private EditorWidgets.TextInput vignetteColorInput;
    /**
     * The last valid colour as 0-255 channels, kept apart from the text field. applyPreview reads
     * this array, not the text, so an invalid colour string leaves the previous colour stored
     * here.
     */
    private int[] vignetteColor = {0, 0, 0};
    
    private EditorWidgets.Dropdown radialShapeDropdown;
    private EditorWidgets.TextInput radialScaleInput;
    private EditorWidgets.Slider radialScaleSlider;
    private EditorWidgets.TextInput radialBlurOutInput;
    private EditorWidgets.TextInput radialBlurInInput;

    private EditorWidgets.TextInput chromaticStrengthInput;
    private EditorWidgets.TextInput saturationInput;
    private EditorWidgets.TextInput tiltAngleInput;
    private EditorWidgets.Slider tiltAngleSlider;
    
    private EditorWidgets.Dropdown stripsTypeDropdown;
    private EditorWidgets.TextInput stripsScaleInput;
    private EditorWidgets.Slider stripsScaleSlider;
    private EditorWidgets.TextInput stripsRotateInput;
    private EditorWidgets.Slider stripsRotateSlider;
    private EditorWidgets.TextInput stripsColorInput;
    /**
     * Same role as vignetteColor, for the strips effect.
     */
    private int[] stripsColor = {0, 0, 0};
    
    private EditorWidgets.TextInput blurIntensityInput;
    private EditorWidgets.TextInput shakeStrengthInput;
    private EditorWidgets.TextInput volumeInput;

    /**
     * Sizing must happen before super runs, so the height comes from a static helper; the widgets
     * are only created after type is set, because initControls switches on it.
     */
    public EditWindow(EditorScreen screen, int x, int y, EffectType type) {
        super(screen, x, y, 190, calculateHeight(type), type.id);
        this.type = type;
        initControls();
    }

    /**
     * Types with a single value row get a 65-pixel panel; vignette, radial blur and strips each
     * have a dropdown plus three rows, so they get 140 to 145 pixels.
     */
    private static int calculateHeight(EffectType type) {
        return switch(type) {
            case FOV -> 65;
            case VIGNETTE -> 145;
            case RADIAL_BLUR -> 140;
            case CHROMATIC -> 65;
            case SATURATION -> 65;
            case TILT -> 65;
            case STRIPS -> 145;
            case BLUR -> 65;
            case SHAKE -> 65;
            case VOLUME -> 65;
        };
    }

    /**
     * Widget positions are relative to the panel's corner: renderContent and the widgets add x and
     * y at draw time. startY and rowH must match the copies in renderContent and mouseClicked, or
     * labels and the pencil hit box drift away from their widgets.
     */
    private void initControls() {
        int startY = 26;
        int rowH = 22;
        switch(type) {
            case FOV -> {
                // The option value is cut to an int before widening to float, so the starting text
                // is always a whole number such as "70.0".
                float curFov = (int)net.minecraft.client.Minecraft.getInstance().options.fov().get();
                this.initialFov = curFov;
                // The validator accepts any number, negative ones included, except values within
                // 0.0001 of zero, so "0" and "0.00001" mark the field invalid while "-30" passes.
                fovInput = new EditorWidgets.TextInput(50, startY, 120, 14, String.format(java.util.Locale.US, "%.1f", curFov), s -> {
                    try {
                        float val = Float.parseFloat(s);
                        return Math.abs(val) > 0.0001f;
                    } catch(Exception e) { return false; }
                }, s -> applyPreview());
                textInputs.add(fovInput);
            }
            case VIGNETTE -> {
                vignetteShapeDropdown = new EditorWidgets.Dropdown(10, startY, 170, 14, "shape", Arrays.asList("circular", "display", "square"), "circular", s -> applyPreview());
                dropdowns.add(vignetteShapeDropdown);
                
                // Each text and slider pair is kept in step both ways: typing a valid number moves
                // the slider, and dragging the slider rewrites the text. Both directions pass
                // false and then call applyPreview themselves, the same pattern used for every
                // pair in this method.
                vignetteScaleInput = new EditorWidgets.TextInput(50, startY + rowH, 40, 14, "0.30", s -> parseBounded(s, 0.0f, 1.0f), s -> {
                    // The slider is assigned on the next statement, so the null check covers a
                    // callback firing before it exists; a parse failure only skips the slider
                    // update, and the preview still refreshes.
                    try { float v = Float.parseFloat(s); if (vignetteScaleSlider != null) vignetteScaleSlider.setValue(v, false); } catch (Exception ignored) {}
                    applyPreview();
                });
                vignetteScaleSlider = new EditorWidgets.Slider(96, startY + rowH + 3, 80, 8, 0.0f, 1.0f, 0.3f, v -> {
                    // Locale.US forces a dot as the decimal separator so Float.parseFloat can read
                    // the text back; two places suit the 0 to 1 range, for example 0.3456 becomes
                    // "0.35".
                    vignetteScaleInput.setText(String.format(java.util.Locale.US, "%.2f", v), false);
                    applyPreview();
                });
                textInputs.add(vignetteScaleInput);
                sliders.add(vignetteScaleSlider);

                vignetteFadeStrengthInput = new EditorWidgets.TextInput(50, startY + rowH * 2, 40, 14, "1.00", s -> parseBounded(s, 0.0f, 1.0f), s -> {
                    try { float v = Float.parseFloat(s); if (vignetteFadeStrengthSlider != null) vignetteFadeStrengthSlider.setValue(v, false); } catch (Exception ignored) {}
                    applyPreview();
                });
                vignetteFadeStrengthSlider = new EditorWidgets.Slider(96, startY + rowH * 2 + 3, 80, 8, 0.0f, 1.0f, 1.0f, v -> {
                    vignetteFadeStrengthInput.setText(String.format(java.util.Locale.US, "%.2f", v), false);
                    applyPreview();
                });
                textInputs.add(vignetteFadeStrengthInput);
                sliders.add(vignetteFadeStrengthSlider);

                // The colour field is checked by parseColor, and on a valid entry the parsed
                // channels replace vignetteColor and are echoed into an open picker so both views
                // agree.
                vignetteColorInput = new EditorWidgets.TextInput(74, startY + rowH * 3, 102, 14, "[0, 0, 0]", this::parseColor, s -> {
                    int[] c = extractColor(s);
                    if (c != null) {
                        this.vignetteColor = c;
                        if (colorPicker != null) colorPicker.setColor(c[0], c[1], c[2]);
                    }
                    applyPreview();
                });
                textInputs.add(vignetteColorInput);
            }
            case RADIAL_BLUR -> {
                // The option order differs from the vignette dropdown, but the starting choice is
                // "circular" in both.
                radialShapeDropdown = new EditorWidgets.Dropdown(10, startY, 170, 14, "shape", Arrays.asList("display", "circular", "square"), "circular", s -> applyPreview());
                dropdowns.add(radialShapeDropdown);
                
                radialScaleInput = new EditorWidgets.TextInput(50, startY + rowH, 40, 14, "1.00", s -> parseBounded(s, 0.0f, 1.0f), s -> {
                    try { float v = Float.parseFloat(s); if (radialScaleSlider != null) radialScaleSlider.setValue(v, false); } catch (Exception ignored) {}
                    applyPreview();
                });
                radialScaleSlider = new EditorWidgets.Slider(96, startY + rowH + 3, 80, 8, 0.0f, 1.0f, 1.0f, v -> {
                    radialScaleInput.setText(String.format(java.util.Locale.US, "%.2f", v), false);
                    applyPreview();
                });
                textInputs.add(radialScaleInput);
                sliders.add(radialScaleSlider);

                // Blur amounts only need to be zero or more; there is no upper bound, so "25" is
                // as valid as "0.5".
                radialBlurOutInput = new EditorWidgets.TextInput(60, startY + rowH * 2, 115, 14, "0.0", this::parseNonNegative, s -> applyPreview());
                textInputs.add(radialBlurOutInput);

                radialBlurInInput = new EditorWidgets.TextInput(60, startY + rowH * 3, 115, 14, "0.0", this::parseNonNegative, s -> applyPreview());
                textInputs.add(radialBlurInInput);
            }
            case CHROMATIC -> {
                chromaticStrengthInput = new EditorWidgets.TextInput(65, startY, 110, 14, "0.00", this::parseNonNegative, s -> applyPreview());
                textInputs.add(chromaticStrengthInput);
            }
            case SATURATION -> {
                saturationInput = new EditorWidgets.TextInput(75, startY, 105, 14, "1.00", this::parseNonNegative, s -> applyPreview());
                textInputs.add(saturationInput);
            }
            case TILT -> {
                // Angles are limited to -180 to 180 by both the text check and the slider range,
                // so any valid typed angle can be shown on the slider.
                tiltAngleInput = new EditorWidgets.TextInput(50, startY, 40, 14, "0.0", s -> parseBounded(s, -180.0f, 180.0f), s -> {
                    try { float v = Float.parseFloat(s); if (tiltAngleSlider != null) tiltAngleSlider.setValue(v, false); } catch (Exception ignored) {}
                    applyPreview();
                });
                tiltAngleSlider = new EditorWidgets.Slider(96, startY + 3, 80, 8, -180.0f, 180.0f, 0.0f, v -> {
                    // Angles are shown with one decimal place, unlike the two used for 0 to 1
                    // values; for example 45.27 becomes "45.3".
                    tiltAngleInput.setText(String.format(java.util.Locale.US, "%.1f", v), false);
                    applyPreview();
                });
                textInputs.add(tiltAngleInput);
                sliders.add(tiltAngleSlider);
            }
            case STRIPS -> {
                // Picking "horizontal" sets the rotation to 0 and "vertical" to 90 on both the
                // text and the slider; "diagonal" leaves the current angle as it is. The dropdown
                // value itself is never sent to the preview or the command, only the rotation is.
                stripsTypeDropdown = new EditorWidgets.Dropdown(10, startY, 170, 14, "type", Arrays.asList("horizontal", "vertical", "diagonal"), "horizontal", s -> {
                    if ("horizontal".equalsIgnoreCase(s)) {
                        stripsRotateInput.setText("0.0", false);
                        stripsRotateSlider.setValue(0.0f, false);
                    } else if ("vertical".equalsIgnoreCase(s)) {
                        stripsRotateInput.setText("90.0", false);
                        stripsRotateSlider.setValue(90.0f, false);
                    }
                    applyPreview();
                });
                dropdowns.add(stripsTypeDropdown);
                
                stripsScaleInput = new EditorWidgets.TextInput(50, startY + rowH, 40, 14, "0.00", s -> parseBounded(s, 0.0f, 1.0f), s -> {
                    try { float v = Float.parseFloat(s); if (stripsScaleSlider != null) stripsScaleSlider.setValue(v, false); } catch (Exception ignored) {}
                    applyPreview();
                });
                stripsScaleSlider = new EditorWidgets.Slider(96, startY + rowH + 3, 80, 8, 0.0f, 1.0f, 0.0f, v -> {
                    stripsScaleInput.setText(String.format(java.util.Locale.US, "%.2f", v), false);
                    applyPreview();
                });
                textInputs.add(stripsScaleInput);
                sliders.add(stripsScaleSlider);

                stripsRotateInput = new EditorWidgets.TextInput(55, startY + rowH * 2, 40, 14, "0.0", s -> parseBounded(s, -180.0f, 180.0f), s -> {
                    try { float v = Float.parseFloat(s); if (stripsRotateSlider != null) stripsRotateSlider.setValue(v, false); } catch (Exception ignored) {}
                    applyPreview();
                });
                // This slider starts 5 pixels further right and is 5 pixels narrower than the
                // other sliders, leaving room for the longer "degrees" label drawn beside the
                // rotation input.
                stripsRotateSlider = new EditorWidgets.Slider(101, startY + rowH * 2 + 3, 75, 8, -180.0f, 180.0f, 0.0f, v -> {
                    stripsRotateInput.setText(String.format(java.util.Locale.US, "%.1f", v), false);
                    applyPreview();
                });
                textInputs.add(stripsRotateInput);
                sliders.add(stripsRotateSlider);

                stripsColorInput = new EditorWidgets.TextInput(74, startY + rowH * 3, 102, 14, "[0, 0, 0]", this::parseColor, s -> {
                    int[] c = extractColor(s);
                    if (c != null) {
                        this.stripsColor = c;
                        if (colorPicker != null) colorPicker.setColor(c[0], c[1], c[2]);
                    }
                    applyPreview();
                });
                textInputs.add(stripsColorInput);
            }
            case BLUR -> {
                blurIntensityInput = new EditorWidgets.TextInput(65, startY, 110, 14, "0.0", this::parseNonNegative, s -> applyPreview());
                textInputs.add(blurIntensityInput);
            }
            case SHAKE -> {
                shakeStrengthInput = new EditorWidgets.TextInput(65, startY, 110, 14, "0.0", this::parseNonNegative, s -> applyPreview());
                textInputs.add(shakeStrengthInput);
            }
            case VOLUME -> {
                volumeInput = new EditorWidgets.TextInput(65, startY, 110, 14, "1.00", this::parseNonNegative, s -> applyPreview());
                textInputs.add(volumeInput);
            }
        }
    }

    /**
     * Used as a text validator: true only if the text parses as a float within min and max
     * inclusive, so "1.0" passes for 0 to 1, while "1.01", "abc" or empty text fail.
     */
    private boolean parseBounded(String s, float min, float max) {
        try { float v = Float.parseFloat(s); return v >= min && v <= max; } catch (Exception e) { return false; }
    }
    /**
     * Validator for values that may be zero but not negative; "-0.1" and unparsable text both
     * return false.
     */
    private boolean parseNonNegative(String s) {
        try { float v = Float.parseFloat(s); return v >= 0.0f; } catch (Exception e) { return false; }
    }
    /**
     * A colour string is valid exactly when extractColor can turn it into three channels.
     */
    private boolean parseColor(String s) {
        return extractColor(s) != null;
    }

    /**
     * Accepts only a bracketed list of exactly three integers from 0 to 255, with spaces allowed
     * around each part. For example " [12, 200, 0] " gives {12, 200, 0}, while "12,200,0" has no
     * brackets, "[1,2]" has two parts and "[256,0,0]" is out of range, and each of these returns
     * null. Null input also returns null.
     */
    private int[] extractColor(String s) {
        if(s == null) return null;
        String trimmed = s.trim();
        if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
            String inner = trimmed.substring(1, trimmed.length()-1).trim();
            String[] parts = inner.split(",");
            if (parts.length != 3) return null;
            try {
                int r = Integer.parseInt(parts[0].trim());
                int g = Integer.parseInt(parts[1].trim());
                int b = Integer.parseInt(parts[2].trim());
                if (r < 0 || r > 255 || g < 0 || g > 255 || b < 0 || b > 255) return null;
                return new int[]{r, g, b};
            } catch(Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Sends the current field values to this type's effect manager so the change shows at once.
     * Whenever a needed field is invalid or fails to parse, the manager gets the same neutral
     * values revertToNeutral sends, so a half-typed entry shows no effect rather than the last
     * good one. Every widget callback and the colour picker call this after a change.
     */
    public void applyPreview() {
        switch(type) {
            case FOV -> {
                if (fovInput.valid) {
                    try {
                        float v = Float.parseFloat(fovInput.text);
                        net.zalrivik.comshake.client.FovManager.startPermFov(v, 0.0f, 0.0f, true);
                    } catch(Exception e) {
                        // The fallback reads the game's FOV option again, with the same int cut,
                        // instead of using initialFov.
                        float curFov = (int)net.minecraft.client.Minecraft.getInstance().options.fov().get();
                        net.zalrivik.comshake.client.FovManager.startPermFov(curFov, 0.0f, 0.0f, true);
                    }
                } else {
                    float curFov = (int)net.minecraft.client.Minecraft.getInstance().options.fov().get();
                    net.zalrivik.comshake.client.FovManager.startPermFov(curFov, 0.0f, 0.0f, true);
                }
            }
            case VIGNETTE -> {
                // All three fields must be valid before any of them is used; one bad field resets
                // the whole vignette preview to neutral.
                if (vignetteScaleInput.valid && vignetteFadeStrengthInput.valid && vignetteColorInput.valid) {
                    try {
                        float sc = Float.parseFloat(vignetteScaleInput.text);
                        float fs = Float.parseFloat(vignetteFadeStrengthInput.text);
                        // Channels go from 0-255 to 0-1 for the manager, for example 128 / 255
                        // gives about 0.502.
                        float r = vignetteColor[0] / 255f;
                        float g = vignetteColor[1] / 255f;
                        float b = vignetteColor[2] / 255f;
                        net.zalrivik.comshake.client.VignetteManager.startPermVignette(vignetteShapeDropdown.selected, sc, r, g, b, fs, 0.0f, 0.0f, true);
                    } catch(Exception e) {
                        net.zalrivik.comshake.client.VignetteManager.startPermVignette("circular", 1.0f, 0f, 0f, 0f, 0f, 0.0f, 0.0f, true);
                    }
                } else {
                    net.zalrivik.comshake.client.VignetteManager.startPermVignette("circular", 1.0f, 0f, 0f, 0f, 0f, 0.0f, 0.0f, true);
                }
            }
            case RADIAL_BLUR -> {
                // The shape comes straight from the dropdown; only the three text fields are
                // checked for validity.
                if (radialScaleInput.valid && radialBlurOutInput.valid && radialBlurInInput.valid) {
                    try {
                        float sc = Float.parseFloat(radialScaleInput.text);
                        float out = Float.parseFloat(radialBlurOutInput.text);
                        float in = Float.parseFloat(radialBlurInInput.text);
                        net.zalrivik.comshake.client.RadialBlurManager.startPermRadialBlur(radialShapeDropdown.selected, sc, out, in, 0.0f, 0.0f, true);
                    } catch(Exception e) {
                        net.zalrivik.comshake.client.RadialBlurManager.startPermRadialBlur("circular", 1.0f, 0f, 0f, 0.0f, 0.0f, true);
                    }
                } else {
                    net.zalrivik.comshake.client.RadialBlurManager.startPermRadialBlur("circular", 1.0f, 0f, 0f, 0.0f, 0.0f, true);
                }
            }
            case CHROMATIC -> {
                if (chromaticStrengthInput.valid) {
                    try {
                        float st = Float.parseFloat(chromaticStrengthInput.text);
                        net.zalrivik.comshake.client.ChromaticManager.startPermChromatic(st, 0.0f, 0.0f, true);
                    } catch(Exception e) {
                        net.zalrivik.comshake.client.ChromaticManager.startPermChromatic(0.0f, 0.0f, 0.0f, true);
                    }
                } else {
                    net.zalrivik.comshake.client.ChromaticManager.startPermChromatic(0.0f, 0.0f, 0.0f, true);
                }
            }
            case SATURATION -> {
                if (saturationInput.valid) {
                    try {
                        float sat = Float.parseFloat(saturationInput.text);
                        net.zalrivik.comshake.client.SaturationManager.startPermSaturation(sat, 0.0f, 0.0f, true);
                    } catch(Exception e) {
                        net.zalrivik.comshake.client.SaturationManager.startPermSaturation(1.0f, 0.0f, 0.0f, true);
                    }
                } else {
                    net.zalrivik.comshake.client.SaturationManager.startPermSaturation(1.0f, 0.0f, 0.0f, true);
                }
            }
            case TILT -> {
                if (tiltAngleInput.valid) {
                    try {
                        float ang = Float.parseFloat(tiltAngleInput.text);
                        net.zalrivik.comshake.client.TiltManager.startPermTilt(ang, 0.0f, 0.0f, true);
                    } catch(Exception e) {
                        net.zalrivik.comshake.client.TiltManager.startPermTilt(0.0f, 0.0f, 0.0f, true);
                    }
                } else {
                    net.zalrivik.comshake.client.TiltManager.startPermTilt(0.0f, 0.0f, 0.0f, true);
                }
            }
            case STRIPS -> {
                // The strips call takes its colour last and no trailing boolean, unlike the other
                // managers here; the third argument is always 0.
                if (stripsScaleInput.valid && stripsRotateInput.valid && stripsColorInput.valid) {
                    try {
                        float sc = Float.parseFloat(stripsScaleInput.text);
                        float rot = Float.parseFloat(stripsRotateInput.text);
                        float r = stripsColor[0] / 255f;
                        float g = stripsColor[1] / 255f;
                        float b = stripsColor[2] / 255f;
                        net.zalrivik.comshake.client.StripsManager.startPermStrips(sc, rot, 0.0f, r, g, b);
                    } catch(Exception e) {
                        net.zalrivik.comshake.client.StripsManager.startPermStrips(0.0f, 0.0f, 0.0f, 0f, 0f, 0f);
                    }
                } else {
                    net.zalrivik.comshake.client.StripsManager.startPermStrips(0.0f, 0.0f, 0.0f, 0f, 0f, 0f);
                }
            }
            case BLUR -> {
                if (blurIntensityInput.valid) {
                    try {
                        float in = Float.parseFloat(blurIntensityInput.text);
                        net.zalrivik.comshake.client.BlurManager.startPermBlur(in, 0.0f, 0.0f, true);
                    } catch(Exception e) {
                        net.zalrivik.comshake.client.BlurManager.startPermBlur(0.0f, 0.0f, 0.0f, true);
                    }
                } else {
                    net.zalrivik.comshake.client.BlurManager.startPermBlur(0.0f, 0.0f, 0.0f, true);
                }
            }
            case SHAKE -> {
                if (shakeStrengthInput.valid) {
                    try {
                        float st = Float.parseFloat(shakeStrengthInput.text);
                        net.zalrivik.comshake.client.ShakeManager.startPermShake(st, 0.0f, 0.0f, true);
                    } catch(Exception e) {
                        net.zalrivik.comshake.client.ShakeManager.startPermShake(0.0f, 0.0f, 0.0f, true);
                    }
                } else {
                    net.zalrivik.comshake.client.ShakeManager.startPermShake(0.0f, 0.0f, 0.0f, true);
                }
            }
            case VOLUME -> {
                if (volumeInput.valid) {
                    try {
                        float v = Float.parseFloat(volumeInput.text);
                        net.zalrivik.comshake.client.VolumeManager.startPermVolume(v, 0.0f, 0.0f, true);
                    } catch(Exception e) {
                        net.zalrivik.comshake.client.VolumeManager.startPermVolume(1.0f, 0.0f, 0.0f, true);
                    }
                } else {
                    net.zalrivik.comshake.client.VolumeManager.startPermVolume(1.0f, 0.0f, 0.0f, true);
                }
            }
        }
    }

    /**
     * Answers whether the panel's state differs from the neutral look, and generateCommand uses it
     * to decide whether there is a command to build. Each field is compared against the neutral
     * value revertToNeutral sends for it, not against its starting text, within 0.001 (0.01 for
     * FOV); text that fails to parse counts as changed. The arrow-form switch has no fall-through,
     * so when no check returns, control reaches the final false.
     */
    public boolean isModified() {
        if (isPerm) return true;
        switch(type) {
            case FOV -> {
                if (fovInput != null) {
                    try {
                        float v = Float.parseFloat(fovInput.text);
                        // For example with initialFov 70, "70.0" counts as unchanged and "70.5"
                        // counts as changed.
                        return Math.abs(v - initialFov) > 0.01f;
                    } catch(Exception e) { return true; }
                }
            }
            case VIGNETTE -> {
                // Any shape other than "circular", in any letter case, counts as a change.
                if (vignetteShapeDropdown != null && !"circular".equalsIgnoreCase(vignetteShapeDropdown.selected)) return true;
                if (vignetteColor != null && (vignetteColor[0] != 0 || vignetteColor[1] != 0 || vignetteColor[2] != 0)) return true;
                // The text is compared as written after trimming, so "[0,0,0]" without spaces
                // counts as changed even though it parses to black.
                if (vignetteColorInput != null && !"[0, 0, 0]".equals(vignetteColorInput.text.trim())) return true;
                if (vignetteScaleInput != null) {
                    // Scale is compared with 1.0 and fade with 0.0, the values the neutral
                    // vignette call uses.
                    try { float v = Float.parseFloat(vignetteScaleInput.text); if (Math.abs(v - 1.0f) > 0.001f) return true; }
                    catch(Exception e) { return true; }
                }
                if (vignetteFadeStrengthInput != null) {
                    try { float v = Float.parseFloat(vignetteFadeStrengthInput.text); if (Math.abs(v - 0.0f) > 0.001f) return true; }
                    catch(Exception e) { return true; }
                }
            }
            case RADIAL_BLUR -> {
                if (radialShapeDropdown != null && !"circular".equalsIgnoreCase(radialShapeDropdown.selected)) return true;
                if (radialScaleInput != null) {
                    try { float v = Float.parseFloat(radialScaleInput.text); if (Math.abs(v - 1.0f) > 0.001f) return true; }
                    catch(Exception e) { return true; }
                }
                if (radialBlurOutInput != null) {
                    try { float v = Float.parseFloat(radialBlurOutInput.text); if (Math.abs(v - 0.0f) > 0.001f) return true; }
                    catch(Exception e) { return true; }
                }
                if (radialBlurInInput != null) {
                    try { float v = Float.parseFloat(radialBlurInInput.text); if (Math.abs(v - 0.0f) > 0.001f) return true; }
                    catch(Exception e) { return true; }
                }
            }
            case CHROMATIC -> {
                if (chromaticStrengthInput != null) {
                    try { float v = Float.parseFloat(chromaticStrengthInput.text); if (Math.abs(v - 0.0f) > 0.001f) return true; }
                    catch(Exception e) { return true; }
                }
            }
            case SATURATION -> {
                if (saturationInput != null) {
                    try { float v = Float.parseFloat(saturationInput.text); if (Math.abs(v - 1.0f) > 0.001f) return true; }
                    catch(Exception e) { return true; }
                }
            }
            case TILT -> {
                if (tiltAngleInput != null) {
                    try { float v = Float.parseFloat(tiltAngleInput.text); if (Math.abs(v - 0.0f) > 0.001f) return true; }
                    catch(Exception e) { return true; }
                }
            }
            case STRIPS -> {
                // For strips the neutral type is "horizontal", and the colour, scale and rotation
                // checks follow the same pattern as the vignette ones.
                if (stripsTypeDropdown != null && !"horizontal".equalsIgnoreCase(stripsTypeDropdown.selected)) return true;
                if (stripsColor != null && (stripsColor[0] != 0 || stripsColor[1] != 0 || stripsColor[2] != 0)) return true;
                if (stripsColorInput != null && !"[0, 0, 0]".equals(stripsColorInput.text.trim())) return true;
                if (stripsScaleInput != null) {
                    try { float v = Float.parseFloat(stripsScaleInput.text); if (Math.abs(v - 0.0f) > 0.001f) return true; }
                    catch(Exception e) { return true; }
                }
                if (stripsRotateInput != null) {
                    try { float v = Float.parseFloat(stripsRotateInput.text); if (Math.abs(v - 0.0f) > 0.001f) return true; }
                    catch(Exception e) { return true; }
                }
            }
            case BLUR -> {
                if (blurIntensityInput != null) {
                    try { float v = Float.parseFloat(blurIntensityInput.text); if (Math.abs(v - 0.0f) > 0.001f) return true; }
                    catch(Exception e) { return true; }
                }
            }
            case SHAKE -> {
                if (shakeStrengthInput != null) {
                    try { float v = Float.parseFloat(shakeStrengthInput.text); if (Math.abs(v - 0.0f) > 0.001f) return true; }
                    catch(Exception e) { return true; }
                }
            }
            case VOLUME -> {
                if (volumeInput != null) {
                    try { float v = Float.parseFloat(volumeInput.text); if (Math.abs(v - 1.0f) > 0.001f) return true; }
                    catch(Exception e) { return true; }
                }
            }
        }
        return false;
    }

    public String generateCommand() {
        if (!isModified()) return null;
        String prefix = isPerm ? "/permcom" : "/com";
        return switch(type) {
            case FOV -> prefix + "fov @s " + fovInput.text + " <duration> <easing|none>";
            case VIGNETTE -> prefix + "vignette @s " + vignetteShapeDropdown.selected + " " + vignetteScaleInput.text + " " + vignetteColorInput.text + " " + vignetteFadeStrengthInput.text + " <duration> <easing|none>";
            case RADIAL_BLUR -> prefix + "radialblur @s " + radialShapeDropdown.selected + " " + radialScaleInput.text + " " + radialBlurOutInput.text + " " + radialBlurInInput.text + " <duration> <easing|none>";
            case CHROMATIC -> prefix + "chromatic @s " + chromaticStrengthInput.text + " <duration> <easing|none>";
            case SATURATION -> prefix + "saturation @s " + saturationInput.text + " <duration> <easing|none>";
            case TILT -> prefix + "tilt @s " + tiltAngleInput.text + " <duration> <easing|none>";
            // Strips has its own syntax: the perm form ends in "<in>" plus the colour, while the
            // timed form takes "<in> <hold> <out>" before the colour.
            case STRIPS -> isPerm ? "/permcomstrips @s " + stripsScaleInput.text + " " + stripsRotateInput.text + " <in> " + stripsColorInput.text : "/comstrips @s " + stripsScaleInput.text + " " + stripsRotateInput.text + " <in> <hold> <out> " + stripsColorInput.text;
            // Blur and timed volume take an extra placeholder after the easing; perm volume uses
            // the shorter form shared by the other effects.
            case BLUR -> prefix + "blur @s " + blurIntensityInput.text + " <duration> <easing> <in/out/inout/none>";
            case SHAKE -> prefix + "shake @s " + shakeStrengthInput.text + " <duration> <easing|none>";
            case VOLUME -> prefix + "volume @s " + volumeInput.text + (isPerm ? " <duration> <easing|none>" : " <duration> <easing> <in/out/inout/none>");
        };
    }

    @Override
    protected void renderContent(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        net.minecraft.client.gui.Font font = screen.getFont();
        
        // The checkbox sits 62 pixels in from the right edge of the panel; mouseClicked uses the
        // same offset, with a wider hit box that also covers the "perm" label.
        int permX = x + width - 62;
        int permY = y + 3;
        guiGraphics.fill(permX, permY, permX + 10, permY + 10, 0xFF141414);
        guiGraphics.fill(permX + 1, permY + 1, permX + 9, permY + 9, isPerm ? 0xFF3B82F6 : 0xFFFFFFFF);
        // The tick is drawn only when perm is on, over the blue fill; when off the box is plain
        // white.
        if (isPerm) guiGraphics.drawString(font, "✔", permX + 1, permY + 1, 0xFFFFFFFF, false);
        guiGraphics.drawString(font, "perm", permX + 13, permY + 1, 0xFFCCCCCC, false);

        int startY = 26;
        int rowH = 22;
        
        switch(type) {
            case FOV -> {
                guiGraphics.drawString(font, "fov", x + 10, y + startY + 3, 0xFFE0E0E0, false);
            }
            case VIGNETTE -> {
                guiGraphics.drawString(font, "scale", x + 10, y + startY + rowH + 3, 0xFFE0E0E0, false);
                guiGraphics.drawString(font, "fade", x + 10, y + startY + rowH * 2 + 3, 0xFFE0E0E0, false);
                // The colour row is drawn here, but its text input is drawn by the loop below,
                // starting at 74 pixels to clear the pencil button.
                renderColorRow(guiGraphics, font, x + 10, y + startY + rowH * 3, mouseX, mouseY);
            }
            case RADIAL_BLUR -> {
                guiGraphics.drawString(font, "scale", x + 10, y + startY + rowH + 3, 0xFFE0E0E0, false);
                guiGraphics.drawString(font, "blur out", x + 10, y + startY + rowH * 2 + 3, 0xFFE0E0E0, false);
                guiGraphics.drawString(font, "blur in", x + 10, y + startY + rowH * 3 + 3, 0xFFE0E0E0, false);
            }
            case CHROMATIC -> {
                guiGraphics.drawString(font, "strength", x + 10, y + startY + 3, 0xFFE0E0E0, false);
            }
            case SATURATION -> {
                guiGraphics.drawString(font, "saturation", x + 10, y + startY + 3, 0xFFE0E0E0, false);
            }
            case TILT -> {
                guiGraphics.drawString(font, "angle", x + 10, y + startY + 3, 0xFFE0E0E0, false);
            }
            case STRIPS -> {
                guiGraphics.drawString(font, "scale", x + 10, y + startY + rowH + 3, 0xFFE0E0E0, false);
                guiGraphics.drawString(font, "degrees", x + 10, y + startY + rowH * 2 + 3, 0xFFE0E0E0, false);
                renderColorRow(guiGraphics, font, x + 10, y + startY + rowH * 3, mouseX, mouseY);
            }
            case BLUR -> {
                guiGraphics.drawString(font, "intensity", x + 10, y + startY + 3, 0xFFE0E0E0, false);
            }
            case SHAKE -> {
                guiGraphics.drawString(font, "strength", x + 10, y + startY + 3, 0xFFE0E0E0, false);
            }
            case VOLUME -> {
                guiGraphics.drawString(font, "volume", x + 10, y + startY + 3, 0xFFE0E0E0, false);
            }
        }

        // Widgets are drawn after the labels in a fixed order: inputs, sliders, dropdown boxes,
        // then every dropdown's overlay last, so an open list is drawn over all the other widgets.
        for (EditorWidgets.TextInput input : textInputs) {
            input.render(guiGraphics, font, x, y, mouseX, mouseY);
        }
        for (EditorWidgets.Slider slider : sliders) {
            slider.render(guiGraphics, font, x, y, mouseX, mouseY);
        }
        for (EditorWidgets.Dropdown dropdown : dropdowns) {
            dropdown.render(guiGraphics, font, x, y, mouseX, mouseY);
        }
        for (EditorWidgets.Dropdown dropdown : dropdowns) {
            dropdown.renderOverlay(guiGraphics, font, x, y, mouseX, mouseY);
        }
    }

    /**
     * Draws the "color" label and the pencil button that opens the picker. The button's left edge
     * is taken from the panel's x, not rowX, and its 18 by 14 box must match the hit test in
     * mouseClicked.
     */
    private void renderColorRow(GuiGraphics guiGraphics, net.minecraft.client.gui.Font font, int rowX, int rowY, int mouseX, int mouseY) {
        guiGraphics.drawString(font, "color", rowX, rowY + 3, 0xFFE0E0E0, false);
        int pencilX = this.x + 50;
        int pencilY = rowY;
        
        // Hover only tints the button blue; the click itself is handled in mouseClicked.
        boolean hoverPencil = mouseX >= pencilX && mouseX <= pencilX + 18 && mouseY >= pencilY && mouseY <= pencilY + 14;
        guiGraphics.fill(pencilX - 1, pencilY - 1, pencilX + 19, pencilY + 15, 0xFF141414);
        guiGraphics.fill(pencilX, pencilY, pencilX + 18, pencilY + 14, hoverPencil ? 0xFF4A7BD5 : 0xFFFFFFFF);
        guiGraphics.drawString(font, "✎", pencilX + 4, pencilY + 3, 0xFF000000, false);
    }

    @Override
    public void unfocus() {
        // Only text inputs hold focus in this panel, so clearing their flags removes all keyboard
        // focus here.
        for (EditorWidgets.TextInput input : textInputs) input.focused = false;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is routed to widgets; other buttons go straight to the superclass.
        if (button == 0) {
            double mx = mouseX; double my = mouseY;
            
            int permX = x + width - 62;
            int permY = y + 3;
            // The hit box is 44 by 11 pixels from the checkbox corner, so clicking the "perm"
            // label toggles it too; focus is cleared first so typing does not carry on into a
            // field.
            if (mx >= permX && mx <= permX + 44 && my >= permY && my <= permY + 11) {
                unfocus();
                isPerm = !isPerm;
                return true;
            }

            int startY = 26;
            int rowH = 22;
            
            // Only the two effects with a colour row have a pencil button. Its top is startY plus
            // three rows, the same row renderColorRow draws at.
            if (type == EffectType.VIGNETTE || type == EffectType.STRIPS) {
                int pencilX = this.x + 50;
                int pencilY = this.y + startY + rowH * 3;
                if (mx >= pencilX && mx <= pencilX + 18 && my >= pencilY && my <= pencilY + 14) {
                    unfocus();
                    toggleColorPicker();
                    return true;
                }
            }

            // Dropdowns get the click before inputs and sliders, the reverse of their draw order,
            // so a click on an open list lands on what is drawn on top.
            for (EditorWidgets.Dropdown dropdown : dropdowns) {
                if (dropdown.mouseClicked(mx, my, x, y)) {
                    unfocus();
                    return true;
                }
            }

            // A click on a text input leaves only that input focused in this panel, and
            // unfocusAllExcept clears focus in the screen's other panels as well.
            for (EditorWidgets.TextInput input : textInputs) {
                if (input.mouseClicked(mx, my, x, y)) {
                    for (EditorWidgets.TextInput other : textInputs) {
                        if (other != input) other.focused = false;
                    }
                    screen.unfocusAllExcept(this);
                    return true;
                }
            }

            for (EditorWidgets.Slider slider : sliders) {
                if (slider.mouseClicked(mx, my, x, y)) {
                    unfocus();
                    return true;
                }
            }
            // A left click that hits no widget clears text focus before the superclass handles the
            // click.
            unfocus();
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Every slider is released on any button release, whichever button it was and wherever the
        // pointer is, so no drag outlives the press.
        for (EditorWidgets.Slider slider : sliders) slider.mouseReleased();
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        for (EditorWidgets.Slider slider : sliders) {
            // Only the horizontal position and the panel's x reach the slider; the first slider
            // that reports handling the drag stops the loop, and otherwise the superclass gets the
            // drag.
            if (slider.mouseDragged(mouseX, this.x)) return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        for (EditorWidgets.TextInput input : textInputs) {
            // Keys go to each input in list order and the first one that reports handling the key
            // stops the loop; if none does, the superclass gets the key.
            if (input.keyPressed(keyCode, scanCode, modifiers)) return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        for (EditorWidgets.TextInput input : textInputs) {
            // Typed characters follow the same route as keys in keyPressed.
            if (input.charTyped(codePoint, modifiers)) return true;
        }
        return super.charTyped(codePoint, modifiers);
    }

    /**
     * Closes the picker if this panel's picker is still open on the screen; otherwise opens a new
     * one seeded with the current colour.
     */
    private void toggleColorPicker() {
        if (colorPicker != null && screen.hasWindow(colorPicker)) {
            screen.closeWindow(colorPicker);
            colorPicker = null;
        } else {
            // The picker opens 4 pixels right of this panel but is kept at least 130 pixels from
            // the screen's right edge; its top is kept between 10 and screen.height - 145. For
            // example on a 400-wide screen with x 250 and width 190, min(444, 270) puts it at 270.
            int pickerX = Math.min(x + width + 4, screen.width - 130);
            int pickerY = Math.max(10, Math.min(y, screen.height - 145));
            int[] curCol = (type == EffectType.VIGNETTE) ? vignetteColor : stripsColor;
            // The callback replaces the stored colour array, rewrites the matching text field with
            // false as the other widget cross-updates do, and refreshes the preview.
            colorPicker = new ColorPickerWindow(screen, pickerX, pickerY, curCol[0], curCol[1], curCol[2], newRgb -> {
                if (type == EffectType.VIGNETTE) {
                    vignetteColor = newRgb;
                    vignetteColorInput.setText(String.format("[%d, %d, %d]", newRgb[0], newRgb[1], newRgb[2]), false);
                } else if (type == EffectType.STRIPS) {
                    stripsColor = newRgb;
                    stripsColorInput.setText(String.format("[%d, %d, %d]", newRgb[0], newRgb[1], newRgb[2]), false);
                }
                applyPreview();
            });
            screen.openWindow(colorPicker);
        }
    }

    /**
     * Sends each manager the same neutral values applyPreview uses for invalid input: FOV back to
     * the game's option, scales and saturation and volume at 1, all other amounts and angles at 0,
     * and shapes at "circular".
     */
    public void revertToNeutral() {
        switch(type) {
            case FOV -> net.zalrivik.comshake.client.FovManager.startPermFov((int)net.minecraft.client.Minecraft.getInstance().options.fov().get(), 0.0f, 0.0f, true);
            case VIGNETTE -> net.zalrivik.comshake.client.VignetteManager.startPermVignette("circular", 1.0f, 0f, 0f, 0f, 0f, 0.0f, 0.0f, true);
            case RADIAL_BLUR -> net.zalrivik.comshake.client.RadialBlurManager.startPermRadialBlur("circular", 1.0f, 0f, 0f, 0.0f, 0.0f, true);
            case CHROMATIC -> net.zalrivik.comshake.client.ChromaticManager.startPermChromatic(0.0f, 0.0f, 0.0f, true);
            case SATURATION -> net.zalrivik.comshake.client.SaturationManager.startPermSaturation(1.0f, 0.0f, 0.0f, true);
            case TILT -> net.zalrivik.comshake.client.TiltManager.startPermTilt(0.0f, 0.0f, 0.0f, true);
            case STRIPS -> net.zalrivik.comshake.client.StripsManager.startPermStrips(0.0f, 0.0f, 0.0f, 0f, 0f, 0f);
            case BLUR -> net.zalrivik.comshake.client.BlurManager.startPermBlur(0.0f, 0.0f, 0.0f, true);
            case SHAKE -> net.zalrivik.comshake.client.ShakeManager.startPermShake(0.0f, 0.0f, 0.0f, true);
            case VOLUME -> net.zalrivik.comshake.client.VolumeManager.startPermVolume(1.0f, 0.0f, 0.0f, true);
        }
    }

    @Override
    public void onClose() {
        // A picker left open would keep writing into this panel after it closes, so it is closed
        // with the panel and the reference cleared.
        if (colorPicker != null) {
            screen.closeWindow(colorPicker);
            colorPicker = null;
        }
    }
}
