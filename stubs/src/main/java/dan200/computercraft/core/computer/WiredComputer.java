// Stand-in for a ComputerCraft computer whose wired network reaches every block of its level: before each chunk
// it asks each block entity for its peripheral capability, as a computer asks the blocks it connects to,
// attaches the new peripherals under the names a wired modem gives them (type_0, type_1, …) and detaches the
// ones that are gone. The server knows it (ServerContext) as computer 0 standing at 0 0 0.
package dan200.computercraft.core.computer;

import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.api.peripheral.PeripheralCapability;
import dan200.computercraft.shared.computer.core.ServerComputer;
import dan200.computercraft.shared.computer.core.ServerContext;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class WiredComputer {
    private record Attached(String name, IPeripheral peripheral) {
    }

    private final Level level;
    private final StandInComputer computer;
    private final Map<BlockPos, Attached> attached = new HashMap<>();
    private final Map<String, Integer> nextIds = new HashMap<>();

    public WiredComputer(Level level, Executor mainThread, Consumer<String> out) {
        this.level = level;
        this.computer = new StandInComputer(0, mainThread, out);
        if (level.getServer() != null) ServerContext.get(level.getServer()).registry().add(new ServerComputer(0, new BlockPos(0, 0, 0)));
    }

    /** On the game thread: connects the peripherals, then runs the chunk; the future completes when it has ended. */
    public CompletableFuture<Void> run(String code) {
        Map<BlockPos, IPeripheral> found = new LinkedHashMap<>();
        for (BlockEntity blockEntity : level.getBlockEntities()) {
            IPeripheral peripheral = level.getCapability(PeripheralCapability.get(), blockEntity.getBlockPos(), null);
            if (peripheral != null) found.put(blockEntity.getBlockPos(), peripheral);
        }
        attached.entrySet().removeIf(entry -> {
            IPeripheral now = found.get(entry.getKey());
            if (now != null && now.equals(entry.getValue().peripheral())) return false;
            computer.detach(entry.getValue().name());
            return true;
        });
        found.forEach((pos, peripheral) -> {
            if (attached.containsKey(pos)) return;
            String name = peripheral.getType() + "_" + (nextIds.merge(peripheral.getType(), 1, Integer::sum) - 1);
            computer.attach(name, peripheral);
            attached.put(pos, new Attached(name, peripheral));
        });
        return computer.runAsync(code);
    }

    public void shutdown() {
        computer.shutdown();
    }
}
