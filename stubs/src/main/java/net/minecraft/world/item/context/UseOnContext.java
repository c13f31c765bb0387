// Stand-in for Minecraft's UseOnContext: a player using an item on a face of a block.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class UseOnContext {
    private final Player player;
    private final BlockPos pos;
    private final Direction face;

    public UseOnContext(Player player, BlockPos pos, Direction face) {
        this.player = player;
        this.pos = pos;
        this.face = face;
    }

    public Player getPlayer() { return player; }
    public Level getLevel() { return player.level(); }
    public BlockPos getClickedPos() { return pos; }
    public Direction getClickedFace() { return face; }
}
