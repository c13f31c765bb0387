// Stand-in for Minecraft's BlockHitResult: a ray's hit on a block, or a miss.
package net.minecraft.world.phys;

public class BlockHitResult extends HitResult {
    private final Type type;
    private final Vec3 location;

    public BlockHitResult(Type type, Vec3 location) {
        this.type = type;
        this.location = location;
    }

    public Vec3 getLocation() { return location; }

    @Override
    public Type getType() { return type; }
}
