// Stand-in for LittleTiles' LittleDoor: a door, opened by a player's right click.
package team.creative.littletiles.common.structure.type.animation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import team.creative.littletiles.common.block.little.tile.LittleTileContext;
import team.creative.littletiles.common.block.little.tile.parent.IStructureParentCollection;
import team.creative.littletiles.common.structure.LittleStructureType;

public abstract class LittleDoor extends LittleUndirectedStateStructure {
    public LittleDoor(LittleStructureType type, IStructureParentCollection mainBlock) {
        super(type, mainBlock);
    }

    /**
     * Always PASS, so clicks never open it, unlike LittleTiles, where a right click toggles the
     * door.
     */
    public InteractionResult use(Level level, LittleTileContext context, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }
}
