// Stand-in for LittleTiles' StructureBlockConnector: a link from a structure to one of its blocks.
package team.creative.littletiles.common.structure.connection.block;

import net.minecraft.core.BlockPos;

public interface StructureBlockConnector {
    BlockPos getAbsolutePos();
}
