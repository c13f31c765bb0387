/*
 * Takes over LittleDoor.use from its first line and silences the LTDiag calls in use and
 * toggleState. When the door accepts right clicks, the server either forwards the click to a
 * parent door (when activateParent is set) or toggles this door itself, and both sides report
 * SUCCESS without running the original body. When canRightClick() is false nothing is set, so the
 * original use runs.
 */
package net.zalrivik.bettertiles.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.zalrivik.bettertiles.BetterTilesMod;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import team.creative.littletiles.common.block.little.tile.LittleTileContext;
import team.creative.littletiles.common.structure.LittleStructure;
import team.creative.littletiles.common.structure.type.animation.LittleDoor;

@Mixin(value = LittleDoor.class, remap = false)
public abstract class LittleDoorMixin {

    // Shadowed members of LittleDoor
    @Shadow public boolean activateParent;
    @Shadow public abstract boolean canRightClick();
    @Shadow public abstract void toggleState();

    /**
     * Setting a return value cancels the original use body, so the doorUse redirect below only
     * takes effect when canRightClick() is false.
     */
    @Inject(method = "use", at = @At("HEAD"), cancellable = true)
    private void bettertiles$safeUse(Level level, LittleTileContext context, BlockPos pos, Player player, BlockHitResult hit, CallbackInfoReturnable<InteractionResult> cir) {
        // The cast goes through Object because this mixin class does not extend LittleStructure;
        // at runtime this is the LittleDoor.
        LittleStructure self = (LittleStructure) (Object) this;
        
        boolean canClick = canRightClick();
        boolean isClient = self.isClient();
        
        if (canClick) {
            if (!isClient) {
                if (this.activateParent && self.getParent() != null) {
                    try {
                        LittleStructure parent = self.getParent().getStructure();
                        if (parent instanceof LittleDoor) {
                            // The parent's use runs through this same injection, so a chain of
                            // activateParent doors forwards upward until one toggles.
                            cir.setReturnValue(((LittleDoor) parent).use(level, context, pos, player, hit));
                            return;
                        }
                    } catch (Throwable t) {
                        BetterTilesMod.LOGGER.error("[BETILES-DOOR-DEBUG] Error getting parent structure", t);
                    }
                    // Reached when the parent is not a door or its lookup threw: the click still
                    // reports SUCCESS, but no door toggles.
                    cir.setReturnValue(InteractionResult.SUCCESS);
                    return;
                } else {
                    this.toggleState();
                }
            }
            cir.setReturnValue(InteractionResult.SUCCESS);
        }
    }

    @Redirect(method = "toggleState", at = @At(value = "INVOKE", target = "Lteam/creative/littletiles/LTDiag;doorToggle(Z)V"), require = 0)
    private void bettertiles$redirectDoorToggle(boolean isClient) {
        // do nothing
    }

    @Redirect(method = "use", at = @At(value = "INVOKE", target = "Lteam/creative/littletiles/LTDiag;doorUse(ZLjava/lang/Object;ZZ)V"), require = 0)
    private void bettertiles$redirectDoorUse(boolean isClient, Object player, boolean canRightClick, boolean activateParent) {
        // do nothing
    }
}
