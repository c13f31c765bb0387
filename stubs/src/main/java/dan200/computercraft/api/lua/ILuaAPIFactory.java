// Stand-in for ComputerCraft's ILuaAPIFactory: makes one Lua API for each computer that starts.
package dan200.computercraft.api.lua;

@FunctionalInterface
public interface ILuaAPIFactory {
    /**
     * Returns null when the computer gets no API from this factory.
     */
    ILuaAPI create(IComputerSystem computer);
}
