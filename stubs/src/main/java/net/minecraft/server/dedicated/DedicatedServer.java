// Stand-in for Minecraft's DedicatedServer: the server of a stand-alone server process, with the port it listens on.
package net.minecraft.server.dedicated;

import java.nio.file.Path;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;

public class DedicatedServer extends MinecraftServer {
    public int port = -1;

    public DedicatedServer(Path worldPath, Executor gameThread, Consumer<String> console) {
        super(worldPath, gameThread, console);
    }

    @Override
    public boolean isDedicatedServer() { return true; }

    @Override
    public int getPort() { return port; }
}
