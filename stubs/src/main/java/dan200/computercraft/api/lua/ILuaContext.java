// Stand-in for ComputerCraft's ILuaContext: the context of the computer a Lua call comes from.
package dan200.computercraft.api.lua;

/**
 * The project's functions only receive it; none of its members are called.
 */
public interface ILuaContext {
}
