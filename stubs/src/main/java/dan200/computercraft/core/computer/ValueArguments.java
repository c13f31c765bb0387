// Stand-in for ComputerCraft's argument list of a Lua call: IArguments over values already turned
// into Java ones.
package dan200.computercraft.core.computer;

import dan200.computercraft.api.lua.IArguments;

final class ValueArguments implements IArguments {
    private final Object[] values;
    private final int offset;

    ValueArguments(Object[] values) {
        this(values, 0);
    }

    private ValueArguments(Object[] values, int offset) {
        this.values = values;
        this.offset = offset;
    }

    @Override
    public int count() {
        return Math.max(0, values.length - offset);
    }

    @Override
    public Object get(int index) {
        int at = offset + index;
        return index >= 0 && at < values.length ? values[at] : null;
    }

    /**
     * The arguments from the given index on.
     */
    ValueArguments drop(int count) {
        return new ValueArguments(values, offset + count);
    }
}
