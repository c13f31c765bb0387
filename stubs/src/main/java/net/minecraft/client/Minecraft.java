// Stand-in for Minecraft's client: the local player, its level and connection, the game directory and the chat.
package net.minecraft.client;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft implements Executor {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Gui gui;
    public LocalPlayer player;
    public ClientLevel level;
    private final Executor gameThread;

    public Minecraft(File gameDirectory, Executor gameThread, Consumer<String> out) {
        this.gameDirectory = gameDirectory;
        this.gameThread = gameThread;
        this.gui = new Gui(new ChatComponent(out));
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    @Override
    public void execute(Runnable task) {
        gameThread.execute(task);
    }
}
