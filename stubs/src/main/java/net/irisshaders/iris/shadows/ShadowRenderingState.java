// Stand-in for Iris' ShadowRenderingState: whether the shadow pass is being drawn (never, here).
package net.irisshaders.iris.shadows;

public class ShadowRenderingState {
    public static boolean areShadowsCurrentlyBeingRendered() {
        return false;
    }
}
