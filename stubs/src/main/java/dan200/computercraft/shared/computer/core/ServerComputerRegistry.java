// Stand-in for ComputerCraft's ServerComputerRegistry: the computers running on one server, by id.
package dan200.computercraft.shared.computer.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServerComputerRegistry {
    private final Map<Integer, ServerComputer> computers = new ConcurrentHashMap<>();

    /**
     * Adds the computer, replacing one with the same id.
     */
    public void add(ServerComputer computer) {
        computers.put(computer.getID(), computer);
    }

    /**
     * A copy of the computers now registered.
     */
    public Collection<ServerComputer> getComputers() {
        return new ArrayList<>(computers.values());
    }
}
