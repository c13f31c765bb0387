/*
 * Makes entities follow inclines during Entity.move, using an incline normal and the tick it was
 * recorded, which other code stores through the IInclineAwareEntity setter. At the head of move,
 * the entity is published in a thread-local and the mover type is saved. The movement argument
 * then gets its Y replaced by the height change along the incline for walking moves. At return, a
 * move that was bent onto the ramp is treated as a landing, and the thread-local is always
 * cleared.
 */
package net.zalrivik.bettertiles.mixin.physics;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.zalrivik.bettertiles.physics.IInclineAwareEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public abstract class EntityRampPhysicsMixin implements IInclineAwareEntity {

    @Shadow
    public boolean verticalCollision;
    @Shadow
    public boolean verticalCollisionBelow;
    @Shadow
    public int tickCount;
    @Shadow
    public boolean noPhysics;

    @Shadow public abstract void resetFallDistance();
    @Shadow public abstract boolean onGround();
    @Shadow public abstract void setOnGround(boolean g);
    @Shadow public abstract boolean isNoGravity();
    @Shadow public abstract boolean isInWater();
    @Shadow public abstract boolean isInLava();

    /**
     * Stays null until a normal is recorded; it is cleared again once it is more than two ticks
     * old.
     */
    @Unique private Vec3 bettertiles$inclineNormal = null;
    @Unique private int bettertiles$inclineTick = -100;
    /**
     * Set only when applyRampWalking changes the Y of the movement; onMoveReturn reads it and
     * resets it.
     */
    @Unique private boolean bettertiles$wasRampWalking = false;
    @Unique private net.minecraft.world.entity.MoverType bettertiles$currentMoverType = null;
    @Unique private static long bettertiles$lastRampLog = 0;

    @Override
    public Vec3 bettertiles$getInclineNormal() { return bettertiles$inclineNormal; }

    @Override
    public void bettertiles$setInclineNormal(Vec3 n, int t) { this.bettertiles$inclineNormal = n; this.bettertiles$inclineTick = t; }

    @Override
    public int bettertiles$getInclineTick() { return bettertiles$inclineTick; }

    @Inject(method = "move", at = @At("HEAD"))
    private void bettertiles$onMoveHead(net.minecraft.world.entity.MoverType type, Vec3 movement, CallbackInfo ci) {
        // Lets collision code running inside this move find the moving entity; the entry is
        // removed in onMoveReturn.
        IInclineAwareEntity.CURRENT_MOVING_ENTITY.set((Entity)(Object)this);
        bettertiles$currentMoverType = type;
        bettertiles$wasRampWalking = false;
    }

    // Walk along the normal when not jumping. Keep vanilla's Y hints to preserve jumps; only add a tiny upward bias when falling.
    @ModifyVariable(method = "move", at = @At("HEAD"), argsOnly = true)
    private Vec3 bettertiles$applyRampWalking(Vec3 movement) {
        // Only moves the entity drives itself (SELF or PLAYER) are bent onto ramps; pushes from
        // pistons or shulkers pass through unchanged.
        if (bettertiles$currentMoverType != net.minecraft.world.entity.MoverType.SELF && bettertiles$currentMoverType != net.minecraft.world.entity.MoverType.PLAYER) {
            return movement;
        }
        if (noPhysics || isNoGravity() || isInWater() || isInLava()) {
            return movement;
        }
        if ((Object)this instanceof Player p && p.getAbilities().flying) {
            return movement;
        }
        if (bettertiles$inclineNormal == null) return movement;
        // Example: a normal recorded at tick 10 is still used at tick 12, but at tick 13 the gap
        // is 3, so it is dropped.
        if (tickCount - bettertiles$inclineTick > 2) { bettertiles$inclineNormal = null; return movement; }

        Vec3 n = bettertiles$inclineNormal;
        double nx = n.x, ny = n.y, nz = n.z;
        // Normals with Y below 0.15 belong to near-vertical faces, which are not walked on.
        if (ny < 0.15) return movement;

        double dx = movement.x;
        double dz = movement.z;
        double horizSq = dx * dx + dz * dz;
        if (horizSq < 1e-6) return movement;

        // Moving along the plane means n·(dx,dy,dz)=0, so dy = -(nx·dx + nz·dz)/ny; with
        // n=(-0.6,0.8,0) and dx=0.2, dyRamp = 0.12/0.8 = 0.15.
        double dyRamp = -(nx * dx + nz * dz) / ny;
        // When the player is jumping (positive vertical velocity) don't snap to ramp Y; preserve vanilla movement
        // to allow jumps off ramps. But when walking down (dyRamp < 0) lock to ramp to avoid bouncing.
        if (dyRamp > 0.0) {
            // clamp to avoid weird boosts on very short collisions
            if (dyRamp <= 0.5 && movement.y <= 0.05) {
                bettertiles$wasRampWalking = true;
                // Taking the maximum keeps a larger vanilla upward value; with movement.y -0.08
                // from gravity and dyRamp 0.15, the result is 0.15.
                double outY = Math.max(movement.y, dyRamp);
                return new Vec3(dx, outY, dz);
            }
        } else if (dyRamp < 0.0) {
            // Descending is only locked to the ramp when the entity is on ground, so falls that
            // start in the air stay vanilla.
            if (dyRamp >= -0.5 && this.onGround()) {
                bettertiles$wasRampWalking = true;
                // Taking the minimum keeps whichever drop is steeper, the vanilla one or the ramp
                // one.
                double outY = Math.min(movement.y, dyRamp);
                return new Vec3(dx, outY, dz);
            }
        }

        return movement;
    }

    @Inject(method = "move", at = @At("RETURN"))
    private void bettertiles$onMoveReturn(net.minecraft.world.entity.MoverType type, Vec3 movement, CallbackInfo ci) {
        try {
            if (bettertiles$wasRampWalking) {
                bettertiles$wasRampWalking = false;
                // The move was bent onto the ramp, so it is reported as ground contact below, even
                // when the collision pass saw none.
                this.setOnGround(true);
                this.verticalCollision = true;
                this.verticalCollisionBelow = true;
                this.resetFallDistance();
            }
        } finally {
            // Done in finally so that an exception in move cannot leave this entity as the current
            // mover for later moves on the same thread.
            IInclineAwareEntity.CURRENT_MOVING_ENTITY.remove();
        }
    }
}
