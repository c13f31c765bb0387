/*
 * This mixin targets LocalPlayer but adds or changes nothing.
 */
package net.zalrivik.bettertiles.mixin.client;

import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(LocalPlayer.class)
public abstract class LocalPlayerPhysicsDebugMixin {
}
