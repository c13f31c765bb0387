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

    public Object[] getResult() {
        return result.clone();
    }
}
