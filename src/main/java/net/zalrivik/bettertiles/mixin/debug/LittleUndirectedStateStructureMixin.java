/*
 * Declares a mixin on LittleUndirectedStateStructure, without remapping, that adds no members or
 * injections.
 */
package net.zalrivik.bettertiles.mixin.debug;

import org.spongepowered.asm.mixin.Mixin;

import team.creative.littletiles.common.structure.type.animation.LittleUndirectedStateStructure;

@Mixin(value = LittleUndirectedStateStructure.class, remap = false)
public abstract class LittleUndirectedStateStructureMixin {
}
