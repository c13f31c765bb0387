package net.zalrivik.bettertiles.mixin.client;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import team.creative.littletiles.mixin.common.entity.EntityAccessor;

/**
 * Camera fixes for entities.
 * 
 * 1. Snapshots current rotation into {@code yRotO}/{@code xRotO} at the
 * start of {@link Entity#setOldPosAndRot}.
 * 2. Clears the leftover pushed-by-animation delta at the end of every tick.
 */
@Mixin(value=Entity.class, priority = 500)
public abstract class LocalPlayerCameraFixMixin {

    @Shadow public float yRotO;
    @Shadow public float xRotO;

    @Shadow public abstract float getYRot();
    @Shadow public abstract float getXRot();

    /**
     * At HEAD, the previous rotation is set to the current one before setOldPosAndRot runs.
     */
    @Inject(method = "setOldPosAndRot", at = @At("HEAD"))
    private void bettertiles$onSetOldPosAndRotHead(CallbackInfo ci) {
        yRotO = getYRot();
        xRotO = getXRot();
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void bettertiles$clearLingeringAnimationDelta(CallbackInfo ci) {
        try {
            // Only entities implementing EntityAccessor are cleared. Setting null removes the
            // delta, and any error is ignored so the tick completes.
            if ((Object) this instanceof EntityAccessor accessor)
                accessor.setPushedByAnimationDelta(null);
        } catch (Throwable ignored) {
        }
    }
}
