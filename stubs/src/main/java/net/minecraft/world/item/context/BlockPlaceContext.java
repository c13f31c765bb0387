// Stand-in for Minecraft's BlockPlaceContext: a player placing a block item at a position of its level.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class BlockPlaceContext {
    private final Player player;
    private final BlockPos pos;

    public BlockPlaceContext(Player player, BlockPos pos) {
        this.player = player;
        this.pos = pos;
    }

    public Level getLevel() { return player.level(); }
    public BlockPos getClickedPos() { return pos; }

    /** The face the player's view points at most (yaw 0 looks south, pitch -90 up). */
    public Direction getNearestLookingDirection() {
        double yaw = Math.toRadians(player.getYRot());
        double pitch = Math.toRadians(player.getXRot());
        return Direction.getNearest(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }
}
