// Stand-in for CreativeCore's Facing: the six faces, with their axis and sign.
package team.creative.creativecore.common.util.math.base;

import net.minecraft.core.Direction;

public enum Facing {
    DOWN(Axis.Y, false), UP(Axis.Y, true), NORTH(Axis.Z, false), SOUTH(Axis.Z, true), WEST(Axis.X, false), EAST(Axis.X, true);

    public final Axis axis;
    public final boolean positive;

    Facing(Axis axis, boolean positive) {
        this.axis = axis;
        this.positive = positive;
    }

    public static Facing get(Axis axis, boolean positive) {
        for (Facing facing : values()) if (facing.axis == axis && facing.positive == positive) return facing;
        return null;
    }

    public static Facing get(Direction direction) {
        return valueOf(direction.name());
    }
}
