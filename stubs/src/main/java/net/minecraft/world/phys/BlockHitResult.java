// Stand-in for Minecraft's BlockHitResult: a ray's hit on a block, or a miss.
package net.minecraft.world.phys;

import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final Type type;
    private final Vec3 location;

    public BlockHitResult(Type type, Vec3 location) {
        this.type = type;
        this.location = location;
    }

    public Vec3 getLocation() { return location; }

    /** The face hit; blocks have no shapes in the stand-in, so a hit is on the top. */
    public Direction getDirection() { return Direction.UP; }

    @Override
    public Type getType() { return type; }
}
