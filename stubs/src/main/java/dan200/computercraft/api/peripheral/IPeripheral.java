// Stand-in for ComputerCraft's IPeripheral: a block or object that computers attach to and call
// through its public @LuaFunction methods.
package dan200.computercraft.api.peripheral;

import java.util.Set;

public interface IPeripheral {
    /**
     * The type that peripheral.find and peripheral.getType use.
     */
    String getType();

    /**
     * More types peripheral.find matches; none by default.
     */
    default Set<String> getAdditionalTypes() {
        return Set.of();
    }

    /**
     * Called when a computer attaches this peripheral.
     */
    default void attach(IComputerAccess computer) {
    }

    /**
     * Called when a computer detaches this peripheral.
     */
    default void detach(IComputerAccess computer) {
    }

    /**
     * The object this peripheral wraps, if any.
     */
    default Object getTarget() {
        return null;
    }

    /**
     * Whether the other peripheral is the same one, so a computer need not attach it again.
     */
    boolean equals(IPeripheral other);
}
