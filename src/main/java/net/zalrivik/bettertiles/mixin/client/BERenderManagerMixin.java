/*
 * Empty mixin on the LittleTiles block entity render manager; it adds no fields or injections.
 */
package net.zalrivik.bettertiles.mixin.client;

import org.spongepowered.asm.mixin.Mixin;

import team.creative.littletiles.client.render.block.BERenderManager;

@Mixin(value = BERenderManager.class, remap = false)
public abstract class BERenderManagerMixin {
}
