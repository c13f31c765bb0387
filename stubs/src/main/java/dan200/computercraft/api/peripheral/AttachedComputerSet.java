// Stand-in for ComputerCraft's AttachedComputerSet: the computers a peripheral is attached to,
// safe to change and walk from any thread.
package dan200.computercraft.api.peripheral;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public final class AttachedComputerSet {
    private final Set<IComputerAccess> computers = ConcurrentHashMap.newKeySet();

    public void add(IComputerAccess computer) {
        computers.add(computer);
    }

    public void remove(IComputerAccess computer) {
        computers.remove(computer);
    }

    public boolean hasComputers() {
        return !computers.isEmpty();
    }

    public void forEach(Consumer<? super IComputerAccess> action) {
        computers.forEach(action);
    }

    /**
     * Queues the event on every attached computer.
     */
    public void queueEvent(String event, Object... arguments) {
        for (IComputerAccess computer : computers) {
            computer.queueEvent(event, arguments);
        }
    }
}
