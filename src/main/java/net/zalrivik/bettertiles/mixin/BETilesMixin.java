/*
 * A mixin into BETiles that records the block's light emission after each lighting update. On the
 * client it calls a notifier when that value changes. It also makes the rendering, tile-count and
 * box-count queries return empty results while the block entity has not loaded. The notifier is
 * found by reflection by class name. The resolved Method and a failure flag are static, so they
 * are shared by every block entity.
 */
package net.zalrivik.bettertiles.mixin;

import java.lang.reflect.Method;
import java.util.Collections;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import team.creative.littletiles.common.block.entity.BETiles;
import team.creative.littletiles.common.level.little.LittleSubLevel;
import team.creative.littletiles.common.structure.LittleStructure;

@Mixin(value = BETiles.class, remap = false)
public abstract class BETilesMixin {

    /**
     * -1 means no sample has been taken yet. It is a sentinel for the first update, not a light
     * level.
     */
    @Unique
    private int bettertiles$lastLightEmission = -1;

    // Track light emission after lighting updates and notify the client on changes
    @Inject(method = "updateLighting", at = @At("TAIL"))
    private void bettertiles$onUpdateLighting(CallbackInfo ci) {
        BETiles be = (BETiles) (Object) this;
        Level level = be.getLevel();
        // Updates inside a LittleSubLevel, or with no level, are never tracked or notified.
        if (level == null || level instanceof LittleSubLevel) return;

        int newLight = calculateLightEmission();

        // The first update only stores the value. A block entity's first lighting update never
        // notifies, even if it emits light.
        if (bettertiles$lastLightEmission == -1) {
            bettertiles$lastLightEmission = newLight;
            return;
        }

        if (bettertiles$lastLightEmission != newLight) {
            int oldLight = bettertiles$lastLightEmission;
            bettertiles$lastLightEmission = newLight;
            BlockPos pos = be.getBlockPos();
            // On the server the stored value still changes, but nothing is called. For example, 0
            // → 12 on the client notifies once, and a later 12 → 12 does nothing.
            if (level.isClientSide && (oldLight > 0 || newLight > 0))
                bettertiles$invokeClientLightNotify(level, pos);
        }
    }

    @Unique private static Method bettertiles$clientNotifyMethod = null;
    @Unique private static boolean bettertiles$clientNotifyLookupFailed = false;

    @Unique
    private static void bettertiles$invokeClientLightNotify(Level level, BlockPos pos) {
        // After one failure this returns at once for every block entity, and no lookup is tried
        // again.
        if (bettertiles$clientNotifyLookupFailed) return;
        try {
            if (bettertiles$clientNotifyMethod == null) {
                // The class is resolved by name on first use. It is only loaded once a client-side
                // change actually occurs.
                Class<?> clazz = Class.forName("net.zalrivik.bettertiles.client.BetterTilesClientLight");
                bettertiles$clientNotifyMethod = clazz.getMethod("notifyLightChange", Level.class, BlockPos.class);
            }
            // This is a static method, so it is invoked with a null receiver.
            bettertiles$clientNotifyMethod.invoke(null, level, pos);
        } catch (Throwable t) {
            // Any throwable disables notifications from then on, including one thrown inside
            // notifyLightChange itself.
            bettertiles$clientNotifyLookupFailed = true;
        }
    }

    // Safe rendering: return empty list if not loaded
    @Inject(method = "rendering", at = @At("HEAD"), cancellable = true)
    private void bettertiles$safeRendering(CallbackInfoReturnable<Iterable<LittleStructure>> cir) {
        BETiles be = (BETiles) (Object) this;
        // When not loaded, the original method body is skipped and callers iterate an empty list.
        if (!be.hasLoaded())
            cir.setReturnValue(Collections.emptyList());
    }

    // Safe isRenderingEmpty: return true if not loaded
    @Inject(method = "isRenderingEmpty", at = @At("HEAD"), cancellable = true)
    private void bettertiles$safeIsRenderingEmpty(CallbackInfoReturnable<Boolean> cir) {
        BETiles be = (BETiles) (Object) this;
        if (!be.hasLoaded())
            cir.setReturnValue(true);
    }

    // Safe tilesCount: return 0 if not loaded
    @Inject(method = "tilesCount", at = @At("HEAD"), cancellable = true)
    private void bettertiles$safeTilesCount(CallbackInfoReturnable<Integer> cir) {
        BETiles be = (BETiles) (Object) this;
        // Zero is returned without running the original count while the tiles are not loaded.
        if (!be.hasLoaded())
            cir.setReturnValue(0);
    }

    // Safe boxesCount: return 0 if not loaded
    @Inject(method = "boxesCount", at = @At("HEAD"), cancellable = true)
    private void bettertiles$safeBoxesCount(CallbackInfoReturnable<Integer> cir) {
        BETiles be = (BETiles) (Object) this;
        if (!be.hasLoaded())
            cir.setReturnValue(0);
    }

    // Shadow calculateLightEmission from the original class
    @Shadow
    public abstract int calculateLightEmission();
}
