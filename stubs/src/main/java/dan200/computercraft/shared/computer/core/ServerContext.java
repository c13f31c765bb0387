// Stand-in for ComputerCraft's ServerContext: the computer state kept for one running server.
package dan200.computercraft.shared.computer.core;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;

public final class ServerContext {
    private static final Map<MinecraftServer, ServerContext> CONTEXTS = Collections.synchronizedMap(new WeakHashMap<>());

    private final ServerComputerRegistry registry = new ServerComputerRegistry();

    private ServerContext() {
    }

    /**
     * The server's context, made on first use.
     */
    public static ServerContext get(MinecraftServer server) {
        if (server == null) throw new NullPointerException("server");
        return CONTEXTS.computeIfAbsent(server, s -> new ServerContext());
    }

    public ServerComputerRegistry registry() {
        return registry;
    }
}
