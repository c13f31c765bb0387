// Stand-in for LittleTiles' LittleAttributeBuilder: the flags of a structure type (ticking and tick rendering are acted on).
package team.creative.littletiles.common.structure.attribute;

public class LittleAttributeBuilder {
    public static final int TICKING = 1, TICK_RENDERING = 2, EXTRA_RENDERING = 4, LIGHT_EMITTER = 8;
    private int attribute;

    public LittleAttributeBuilder ticking() { attribute |= TICKING; return this; }
    public LittleAttributeBuilder tickRendering() { attribute |= TICK_RENDERING; return this; }
    public LittleAttributeBuilder extraRendering() { attribute |= EXTRA_RENDERING; return this; }
    public LittleAttributeBuilder lightEmitter() { attribute |= LIGHT_EMITTER; return this; }

    public int build() {
        return attribute;
    }
}
