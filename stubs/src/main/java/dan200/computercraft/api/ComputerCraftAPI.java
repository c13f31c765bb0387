// Stand-in for ComputerCraft's ComputerCraftAPI: where mods register Lua API factories.
package dan200.computercraft.api;

import dan200.computercraft.api.lua.ILuaAPIFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ComputerCraftAPI {
    private static final List<ILuaAPIFactory> API_FACTORIES = new CopyOnWriteArrayList<>();

    private ComputerCraftAPI() {
    }

    /**
     * Every computer started after this call gets the factory's API under the API's names.
     */
    public static void registerAPIFactory(ILuaAPIFactory factory) {
        if (factory == null) throw new NullPointerException("factory");
        API_FACTORIES.add(factory);
    }

    /**
     * The registered factories in registration order; read by the stand-in computer at start.
     */
    public static List<ILuaAPIFactory> getAPIFactories() {
        return List.copyOf(API_FACTORIES);
    }
}
