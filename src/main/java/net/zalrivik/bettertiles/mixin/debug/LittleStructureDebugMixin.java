/*
 * Declares a mixin on LittleStructure, without remapping, that adds no fields, methods or
 * injections.
 */
package net.zalrivik.bettertiles.mixin.debug;

import org.spongepowered.asm.mixin.Mixin;

import team.creative.littletiles.common.structure.LittleStructure;

@Mixin(value = LittleStructure.class, remap = false)
public abstract class LittleStructureDebugMixin {
}
