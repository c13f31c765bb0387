// Stand-in for ComputerCraft's ILuaAPI: a global Lua API whose @LuaFunction methods form a table.
package dan200.computercraft.api.lua;

public interface ILuaAPI {
    /**
     * The global names the API's table is set under on each computer.
     */
    String[] getNames();
}
