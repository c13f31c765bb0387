/*
 * Replaces LittleAnimationLevel.handleBlockChangedAckExtender outright so that its work runs only
 * on the client, handed to LittleAnimationLevelClientBridge along with this level and the sequence
 * number.
 */
package net.zalrivik.bettertiles.mixin;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.zalrivik.bettertiles.client.LittleAnimationLevelClientBridge;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;

import team.creative.littletiles.common.entity.animation.LittleAnimationLevel;

@Mixin(
        value = LittleAnimationLevel.class,
        remap = false
)
public abstract class LittleAnimationLevelMixin {

    /**
     * @reason Delegates to the client-side implementation.
     */
    @Overwrite
    public void handleBlockChangedAckExtender(int sequence) {
        // The client-only logic lives in the bridge class
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // On a dedicated server the method does nothing, so the client bridge is only reached
            // on the client.
            LittleAnimationLevelClientBridge.handleBlockChangedAckExtender(this, sequence);
        }
    }
}
