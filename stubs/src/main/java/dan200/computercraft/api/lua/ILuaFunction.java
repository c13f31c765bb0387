// Stand-in for ComputerCraft's ILuaFunction: a Java function that Lua can call as a value.
package dan200.computercraft.api.lua;

@FunctionalInterface
public interface ILuaFunction {
    MethodResult call(IArguments arguments) throws LuaException;
}
