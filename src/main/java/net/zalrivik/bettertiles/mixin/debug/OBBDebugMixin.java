/*
 * Declares a mixin on OBB, without remapping, that adds no members.
 */
package net.zalrivik.bettertiles.mixin.debug;

import org.spongepowered.asm.mixin.Mixin;

import team.creative.creativecore.common.util.math.box.OBB;

@Mixin(value = OBB.class, remap = false)
public abstract class OBBDebugMixin {
}
