// Stand-in for ComputerCraft's ServerComputer: a computer the server knows, with its id and the
// position of its block.
package dan200.computercraft.shared.computer.core;

import net.minecraft.core.BlockPos;

public class ServerComputer {
    private final int id;
    private final BlockPos position;

    public ServerComputer(int id, BlockPos position) {
        this.id = id;
        this.position = position;
    }

    public int getID() {
        return id;
    }

    public BlockPos getPosition() {
        return position;
    }
}
