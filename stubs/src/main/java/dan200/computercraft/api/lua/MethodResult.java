// Stand-in for ComputerCraft's MethodResult: the values a Lua function returns.
package dan200.computercraft.api.lua;

public final class MethodResult {
    private final Object[] result;

    private MethodResult(Object[] result) {
        this.result = result;
    }

    /**
     * One value, even when it is itself an array or null.
     */
    public static MethodResult of(Object value) {
        return new MethodResult(new Object[]{value});
    }

    /**
     * Any number of values, in order.
     */
    public static MethodResult of(Object... values) {
        return new MethodResult(values == null ? new Object[]{null} : values.clone());
    }

    public Object[] getResult() {
        return result.clone();
    }
}
