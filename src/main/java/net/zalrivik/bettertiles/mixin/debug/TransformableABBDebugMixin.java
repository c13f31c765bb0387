/*
 * Declares a mixin on TransformableABB, without remapping, that adds no members or injections.
 */
package net.zalrivik.bettertiles.mixin.debug;

import org.spongepowered.asm.mixin.Mixin;

import team.creative.littletiles.common.math.box.TransformableABB;

@Mixin(value = TransformableABB.class, remap = false)
public abstract class TransformableABBDebugMixin {
}
