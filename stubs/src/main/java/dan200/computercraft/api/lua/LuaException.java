// Stand-in for ComputerCraft's LuaException: an error that reaches Lua with its message.
package dan200.computercraft.api.lua;

public class LuaException extends Exception {
    public LuaException(String message) {
        super(message);
    }
}
