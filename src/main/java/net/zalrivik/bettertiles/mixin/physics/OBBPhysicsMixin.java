package net.zalrivik.bettertiles.mixin.physics;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zalrivik.bettertiles.physics.IInclineAwareEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import team.creative.creativecore.common.util.math.base.Axis;
import team.creative.creativecore.common.util.math.box.ABB;
import team.creative.creativecore.common.util.math.box.OBB;
import team.creative.creativecore.common.util.math.origin.IVecOrigin;
import team.creative.creativecore.common.util.math.vec.Vec3d;

@Mixin(value = OBB.class, remap = false)
public abstract class OBBPhysicsMixin extends ABB {

    @Shadow
    public IVecOrigin origin;

    /**
     * Lets the class extend ABB, OBB's superclass, so minX to maxZ below are the OBB's local
     * bounds.
     */
    public OBBPhysicsMixin(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        super(minX, minY, minZ, maxX, maxY, maxZ);
    }

    @Unique
    private static long bettertiles$lastLogTime = 0;
    @Unique
    private static long bettertiles$lastHorizLogTime = 0;

    /**
     * Runs after the original; setReturnValue replaces what calculateAxisOffset returns.
     */
    @Inject(method = "calculateAxisOffset", at = @At("RETURN"), cancellable = true)
    private void bettertiles$preventOBBFallThrough(Axis one, Axis two, Axis three, AABB aabb,
            double current, CallbackInfoReturnable<Double> cir) {
        
        if (aabb == null || this.origin == null) return;
        
        double vanillaResult = cir.getReturnValueD();
        System.currentTimeMillis();

        // Check if this OBB is sloped
        Vec3d PBase = new Vec3d(0,0,0); this.origin.pose().transform(PBase);
        Vec3d PUp = new Vec3d(0,1,0); this.origin.pose().transform(PUp);
        double nx = PUp.x - PBase.x;
        double ny = PUp.y - PBase.y;
        double nz = PUp.z - PBase.z;
        double len = Math.sqrt(nx*nx + ny*ny + nz*nz);
        // A degenerate pose is left unnormalized rather than divided by zero.
        if (len > 1e-5) {
            nx /= len;
            ny /= len;
            nz /= len;
        }

        // Accepts tilts of about 2.6 to 81 degrees; flat and near-vertical faces are not slopes.
        boolean isSlopedStructure = (ny >= 0.15 && ny < 0.999);

        // Horizontal axes only record the incline; their offset is never changed.
        if (one == Axis.X || one == Axis.Z) {
            if (isSlopedStructure) {
                Entity currentMover = IInclineAwareEntity.CURRENT_MOVING_ENTITY.get();
                if (currentMover instanceof IInclineAwareEntity inclineEntity) {
                    inclineEntity.bettertiles$setInclineNormal(new Vec3(nx, ny, nz), currentMover.tickCount);
                }
            }
            return;
        }
        
        // Handle Y axis
        // If moving UP (current > 0), don't touch (fixes head ramming)
        if (current >= 0.0D) {
            // Upward or zero movement keeps the original result.
            return;
        }
        
        // Only adjust when vanilla left the requested offset unchanged (no collision found).
        if (Math.abs(vanillaResult - current) < 1e-7) {
            try {
                // Only surfaces that face sufficiently upward are handled.
                if (ny >= 0.15) {
                    // Bring the entity box into the OBB's local space
                    ABB localABB = this.origin.pose().transformInverse(aabb);
                    if (localABB == null) return;
                    // Minimal horizontal overlap check vs local OBB bounds
                    double boxWidth = maxX - minX;
                    double boxHeight = maxZ - minZ;
                    if (boxWidth <= 0.001 || boxHeight <= 0.001) return;
                    // Shrinks the bounds slightly; example: a width of 0.04 gives a tolerance of
                    // 0.01.
                    double rawTol = Math.min(0.02, boxWidth * 0.25);
                    double rawTolZ = Math.min(0.02, boxHeight * 0.25);
                    boolean overlapsHorizontally = (localABB.maxX > this.minX + rawTol && localABB.minX < this.maxX - rawTol) &&
                                                   (localABB.maxZ > this.minZ + rawTolZ && localABB.minZ < this.maxZ - rawTolZ);
                    if (!overlapsHorizontally) return;

                    // Use the local-space AABB center, clamped to the OBB, as the control point
                    // for the surface height.
                    double lcenterX = (localABB.minX + localABB.maxX) * 0.5;
                    double lcenterZ = (localABB.minZ + localABB.maxZ) * 0.5;
                    boolean mobCenterInOBB = lcenterX >= this.minX - 0.03 && lcenterX <= this.maxX + 0.03 &&
                                            lcenterZ >= this.minZ - 0.03 && lcenterZ <= this.maxZ + 0.03;
                    // Clamping the center onto the top face gives the surface point under the
                    // entity.
                    double px = Math.max(this.minX, Math.min(this.maxX, lcenterX));
                    double pz = Math.max(this.minZ, Math.min(this.maxZ, lcenterZ));
                    double py = this.maxY;
                    Vec3d topVertex = new Vec3d(px, py, pz);
                    this.origin.pose().transform(topVertex);
                    // Positive means the feet are above the surface, negative means embedded.
                    double dist = aabb.minY - topVertex.y;

                    // Record the incline when the entity is close to the surface
                    final Entity mover = IInclineAwareEntity.CURRENT_MOVING_ENTITY.get();
                    if (isSlopedStructure && dist <= 0.25 && dist >= -0.5) {
                        if (mover instanceof IInclineAwareEntity inclineEntity) {
                            inclineEntity.bettertiles$setInclineNormal(new Vec3(nx, ny, nz), mover.tickCount);
                        }
                    }

                    // If entity is 'at or shortly above' the top vertex, prefer a small vertical drop to meet the surface
                    // (up to 0.35 / stepDrop cap) so grounding feels continuous when falling onto a slope.
                    final double STEP_ALLOW = 0.35D;
                    // Clamps |current| + 0.05 to [0.35, 0.5]. Example: current -0.08 gives 0.35,
                    // current -0.6 gives 0.5.
                    double stepDrop = Math.min(0.5D, Math.max(STEP_ALLOW, Math.abs(current) + 0.05D));
                    if (dist > 0.0D && dist <= stepDrop) {
                        // Calculate a downward offset that will place the entity on the ramp (negative value expected)
                        double offset = -dist;
                        // Prefer the downward hint only if it's less negative than the requested offset
                        if (offset > current) {
                            cir.setReturnValue(offset);
                        }
                        return;
                    }

                    // If the entity is already overlapping/embedded (dist <= 0), FORCE grounding at 0
                    // This is critical for slopes to prevent flicker.
                    if (dist <= 0.0D && dist >= -0.50D && mobCenterInOBB) {
                        cir.setReturnValue(0.0D);
                        return;
                    }
                    // Otherwise keep vanilla's result
                    return;
                }
            } catch (Throwable t) {
                // Ignore and fallback to vanilla
            }
            return;
        }
        
        // Vanilla found a collision; record the incline for sloped structures.
        if (isSlopedStructure) {
            Entity currentMover = IInclineAwareEntity.CURRENT_MOVING_ENTITY.get();
            if (currentMover instanceof IInclineAwareEntity inclineEntity) {
                inclineEntity.bettertiles$setInclineNormal(new Vec3(nx, ny, nz), currentMover.tickCount);
            }
        }

    }
}
