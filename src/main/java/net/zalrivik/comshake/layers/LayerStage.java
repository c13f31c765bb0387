/*
 * Names the seven pipeline stages with their numeric ids and display titles, declared from 7 down
 * to 1.
 */
package net.zalrivik.comshake.layers;

/**
 * Stages defined in the rendering pipeline layers.
 */
public enum LayerStage {
    STAGE_7(7, "7. Post-HUD Overlay"),
    STAGE_6(6, "6. In-Game HUD & GUI"),
    STAGE_5(5, "5. Screen 2D (Overlay)"),
    STAGE_4(4, "4. Post-Processing / Shaders"),
    STAGE_3(3, "3. Pre-Shader Buffer"),
    STAGE_2(2, "2. World 3D"),
    STAGE_1(1, "1. 3D Camera Setup");

    public final int id;
    public final String title;

    LayerStage(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public static LayerStage fromId(int id) {
        for (LayerStage s : values()) {
            if (s.id == id) return s;
        }
        // Any id outside 1..7 maps to stage 5 instead of failing.
        return STAGE_5;
    }
}
