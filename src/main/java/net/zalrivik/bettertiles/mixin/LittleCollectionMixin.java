/*
 * Applies an empty mixin to LittleCollection; it adds and changes no behaviour.
 */
package net.zalrivik.bettertiles.mixin;

import org.spongepowered.asm.mixin.Mixin;

import team.creative.littletiles.common.block.little.tile.collection.LittleCollection;

@Mixin(value = LittleCollection.class, remap = false)
public class LittleCollectionMixin {
}
