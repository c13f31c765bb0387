// Stand-in for ComputerCraft's IArguments: the arguments of a Lua call, as Java values (nil is null,
// numbers are Double, strings String, booleans Boolean, tables Map with Double keys for numbers).
package dan200.computercraft.api.lua;

import java.util.Map;
import java.util.Optional;

/**
 * Indexes start at 0. A get… call raises an error naming the argument when it is missing or of
 * another type; an opt… call gives empty (or its default) in both of those cases.
 */
public interface IArguments {
    int count();

    /**
     * The value at the index, or null when it is nil or missing.
     */
    Object get(int index);

    /**
     * The Lua type name of the argument: nil, boolean, number, string or table.
     */
    default String getType(int index) {
        Object value = get(index);
        if (value == null) return index < count() ? "nil" : "no value";
        if (value instanceof Boolean) return "boolean";
        if (value instanceof Number) return "number";
        if (value instanceof String) return "string";
        return "table";
    }

    default double getDouble(int index) throws LuaException {
        if (!(get(index) instanceof Number n)) throw badArgument(index, "number");
        return n.doubleValue();
    }

    default double getFiniteDouble(int index) throws LuaException {
        double value = getDouble(index);
        if (!Double.isFinite(value)) throw badArgument(index, "finite number", describe(value));
        return value;
    }

    default long getLong(int index) throws LuaException {
        double value = getDouble(index);
        if (!Double.isFinite(value)) throw badArgument(index, "number", describe(value));
        return (long) value;
    }

    /**
     * The number's integer part, limited to the int range.
     */
    default int getInt(int index) throws LuaException {
        long value = getLong(index);
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, value));
    }

    default boolean getBoolean(int index) throws LuaException {
        if (!(get(index) instanceof Boolean b)) throw badArgument(index, "boolean");
        return b;
    }

    default String getString(int index) throws LuaException {
        if (!(get(index) instanceof String s)) throw badArgument(index, "string");
        return s;
    }

    default Map<?, ?> getTable(int index) throws LuaException {
        if (!(get(index) instanceof Map<?, ?> m)) throw badArgument(index, "table");
        return m;
    }

    default Optional<Double> optDouble(int index) {
        return get(index) instanceof Number n ? Optional.of(n.doubleValue()) : Optional.empty();
    }

    default double optDouble(int index, double def) {
        return optDouble(index).orElse(def);
    }

    default Optional<Integer> optInt(int index) {
        Optional<Double> value = optDouble(index);
        if (value.isEmpty() || !Double.isFinite(value.get())) return Optional.empty();
        long whole = value.get().longValue();
        return Optional.of((int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, whole)));
    }

    default int optInt(int index, int def) {
        return optInt(index).orElse(def);
    }

    default Optional<String> optString(int index) {
        return get(index) instanceof String s ? Optional.of(s) : Optional.empty();
    }

    default String optString(int index, String def) {
        return optString(index).orElse(def);
    }

    default Optional<Map<?, ?>> optTable(int index) {
        return get(index) instanceof Map<?, ?> m ? Optional.of(m) : Optional.empty();
    }

    private LuaException badArgument(int index, String expected) {
        return badArgument(index, expected, getType(index));
    }

    private static LuaException badArgument(int index, String expected, String got) {
        return new LuaException("bad argument #" + (index + 1) + " (" + expected + " expected, got " + got + ")");
    }

    private static String describe(double value) {
        if (Double.isNaN(value)) return "nan";
        return value > 0 ? "inf" : "-inf";
    }
}
