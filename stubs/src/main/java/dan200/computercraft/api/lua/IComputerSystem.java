// Stand-in for ComputerCraft's IComputerSystem: the computer a Lua API is created for.
package dan200.computercraft.api.lua;

/**
 * The project's APIs only keep it; none of its members are called.
 */
public interface IComputerSystem {
}
