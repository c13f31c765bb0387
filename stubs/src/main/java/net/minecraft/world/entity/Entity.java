// Stand-in for Minecraft's Entity: an id, a level, a position, rotation and motion.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps no previous-tick position or rotation, so nothing here interpolates between ticks as
 * Minecraft does.
 */
public class Entity {
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;

    public Entity(Level level) {
        this.level = level;
    }

    public UUID getUUID() { return uuid; }
    public Level level() { return level; }

    public Vec3 position() { return position; }
    public double getX() { return position.x(); }
    public double getY() { return position.y(); }
    public double getZ() { return position.z(); }
    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }
    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x, dy = getY() - y, dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public int tickCount;
    public boolean noPhysics;

    /**
     * Always false here, whereas Minecraft reports actual contact with water or lava.
     */
    public boolean isInWater() { return false; }
    public boolean isInLava() { return false; }

    /** A box 0.6 wide and 1.8 high standing at the position. */
    public AABB getBoundingBox() { return new AABB(getX() - 0.3, getY(), getZ() - 0.3, getX() + 0.3, getY() + 1.8, getZ() + 0.3); }

    /**
     * Adds the movement directly, with no block collisions and no collision flags set, unlike
     * Minecraft.
     */
    public void move(MoverType type, Vec3 movement) { position = position.add(movement.x, movement.y, movement.z); }

    public boolean hasImpulse, horizontalCollision, minorHorizontalCollision, verticalCollision, verticalCollisionBelow;
    public float fallDistance;
    private boolean noGravity, onGround;

    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public void resetFallDistance() { fallDistance = 0; }

    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }

    public BlockPos blockPosition() { return new BlockPos((int) Math.floor(getX()), (int) Math.floor(getY()), (int) Math.floor(getZ())); }
    private boolean shiftKeyDown;

    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }
    /**
     * Zero for non-player entities here, whereas Minecraft takes it from the entity's dimensions.
     */
    public float getEyeHeight() { return 0; }
    public Vec3 getEyePosition() { return position.add(0, getEyeHeight(), 0); }
    public Vec3 getEyePosition(float partialTick) { return getEyePosition(); }

    /** The unit vector the entity looks along (yaw 0 looks south, pitch -90 up). */
    public Vec3 getViewVector(float partialTick) {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public String getScoreboardName() { return uuid.toString(); }

    public void sendSystemMessage(Component message) {
    }
}
