/*
 * Lets the player-input manager observe and block named key mappings. Each press or release is
 * reported by mapping name. While an action is blocked, presses are dropped and both isDown and
 * consumeClick report false. All three hooks stand aside while the manager is simulating input, so
 * simulated presses are never blocked by these hooks.
 */
package net.zalrivik.bettertiles.mixin.client;

import net.minecraft.client.KeyMapping;
import net.zalrivik.bettertiles.client.input.PlayerInputClientManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(KeyMapping.class)
public abstract class KeyMappingMixin {

    @Shadow
    public abstract String getName();

    @Shadow
    public abstract boolean isDown();

    @Inject(method = "setDown", at = @At("HEAD"), cancellable = true)
    private void bettertiles$onSetDown(boolean down, CallbackInfo ci) {
        if (!PlayerInputClientManager.isSimulating()) {
            // Every state change is reported, including the blocked ones, so the manager always
            // sees the real key state.
            PlayerInputClientManager.onActionSetDown(this.getName(), down);
            // Only presses are cancelled; a release always passes through, so a mapping never
            // stays stuck down after it becomes blocked.
            if (down && PlayerInputClientManager.isActionBlocked(this.getName())) {
                ci.cancel();
            }
        }
    }

    @Inject(method = "isDown", at = @At("HEAD"), cancellable = true)
    private void bettertiles$checkIsDown(CallbackInfoReturnable<Boolean> cir) {
        if (!PlayerInputClientManager.isSimulating()) {
            if (PlayerInputClientManager.isActionBlocked(this.getName())) {
                cir.setReturnValue(false);
            }
        }
    }

    /**
     * Returning false at HEAD skips the vanilla method, so queued clicks are left in place rather
     * than consumed while blocked.
     */
    @Inject(method = "consumeClick", at = @At("HEAD"), cancellable = true)
    private void bettertiles$checkConsumeClick(CallbackInfoReturnable<Boolean> cir) {
        if (!PlayerInputClientManager.isSimulating() && PlayerInputClientManager.isActionBlocked(this.getName())) {
            cir.setReturnValue(false);
        }
    }
}
