package net.zalrivik.bettertiles.mixin;

import java.util.UUID;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import team.creative.littletiles.common.entity.animation.LittleAnimationEntity;

/**
 * Replaces the LTDiag diagnostic calls in LittleAnimationEntity with no-ops.
 */
@Mixin(value = LittleAnimationEntity.class, remap = false)
public abstract class LittleAnimationEntityCommonMixin {

    /**
     * Skip the LTDiag.entitySpawn call inside the constructor.
     */
    @Redirect(
            method = "<init>(Lnet/minecraft/world/entity/EntityType;Lnet/minecraft/world/level/Level;)V",
            at = @At(
                    value  = "INVOKE",
                    target = "Lteam/creative/littletiles/LTDiag;entitySpawn(ILjava/util/UUID;ZLjava/lang/Object;)V"
            ),
            require = 0
    )
    private void bettertiles$redirectEntitySpawn(int id, UUID uuid, boolean isClient, Object level) {
        // intentionally empty
    }

    /**
     * Skip the LTDiag.initSubLevelClient call inside initSubLevel.
     */
    @Redirect(
            method = "initSubLevel",
            at = @At(
                    value  = "INVOKE",
                    target = "Lteam/creative/littletiles/LTDiag;initSubLevelClient(Ljava/util/UUID;I)V"
            ),
            require = 0
    )
    private void bettertiles$redirectInitSubLevelClient(UUID uuid, int size) {
        // intentionally empty
    }
}
