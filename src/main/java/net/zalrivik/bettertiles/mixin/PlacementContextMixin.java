/*
 * Registers an empty mixin on PlacementContext; it adds nothing, so the class behaves as before.
 */
package net.zalrivik.bettertiles.mixin;

import org.spongepowered.asm.mixin.Mixin;

import team.creative.littletiles.common.placement.PlacementContext;

@Mixin(value = PlacementContext.class, remap = false)
public class PlacementContextMixin {
}
