/*
 * Registers an empty mixin on ParentCollection; it adds no members or injections, so the class
 * behaves as before.
 */
package net.zalrivik.bettertiles.mixin;

import org.spongepowered.asm.mixin.Mixin;

import team.creative.littletiles.common.block.little.tile.parent.ParentCollection;

@Mixin(value = ParentCollection.class, remap = false)
public class ParentCollectionMixin {
}
