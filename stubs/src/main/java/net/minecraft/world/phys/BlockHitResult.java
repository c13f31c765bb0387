// Stand-in for Minecraft's BlockHitResult: a ray's hit on a block, or a miss.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final Type type;
    private final Vec3 location;
    private Direction direction = Direction.UP;
    private BlockPos blockPos;

    public BlockHitResult(Type type, Vec3 location) {
        this.type = type;
        this.location = location;
    }

    /** A hit on that face of the block at pos. */
    public BlockHitResult(Vec3 location, Direction direction, BlockPos pos, boolean inside) {
        this(Type.BLOCK, location);
        this.direction = direction;
        this.blockPos = pos;
    }

    public BlockPos getBlockPos() { return blockPos; }

    public Vec3 getLocation() { return location; }

    /** The face hit; blocks have no shapes in the stand-in, so a ray's hit is on the top. */
    public Direction getDirection() { return direction; }

    @Override
    public Type getType() { return type; }
}
