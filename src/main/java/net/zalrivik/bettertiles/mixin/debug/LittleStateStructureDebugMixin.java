/*
 * Replaces the LTDiag.startTransition call inside LittleStateStructure.startTransition with an
 * empty method, so the transition runs without that diagnostic call.
 */
package net.zalrivik.bettertiles.mixin.debug;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import team.creative.littletiles.common.structure.type.animation.LittleStateStructure;

@Mixin(value = LittleStateStructure.class, remap = false)
public abstract class LittleStateStructureDebugMixin {
    /**
     * require = 0 lets the mixin apply even if no matching call exists in the target method;
     * nothing is redirected then.
     */
    @Redirect(
        method = "startTransition(IILteam/creative/littletiles/common/structure/animation/AnimationTimeline;)Z",
        at = @At(value="INVOKE", target = "Lteam/creative/littletiles/LTDiag;startTransition(IIZZ)V"),
        require = 0
    )
    private void bettertiles$redirectStartTransition(
            int from,
            int to,
            boolean animated,
            boolean forward)
    {
        // Swallows the diagnostic call.
    }
}
