// Stand-in for Minecraft's Coordinates: three parsed coordinates, each absolute or relative ("~") to the source.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public record Coordinates(double x, boolean relX, double y, boolean relY, double z, boolean relZ) {
    public Vec3 getPosition(CommandSourceStack source) {
        Vec3 at = source.getPosition();
        return new Vec3(x + (relX ? at.x : 0), y + (relY ? at.y : 0), z + (relZ ? at.z : 0));
    }
}
