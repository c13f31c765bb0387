// Stand-in for Minecraft's MinecraftServer: the overworld, the players, the commands and the operators. Its
// console prints command feedback as "[Server]" lines.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer implements CommandSource, Executor {
    private final Executor gameThread;
    private final Path worldPath;
    private final Consumer<String> console;
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final Set<String> operators = ConcurrentHashMap.newKeySet();

    public MinecraftServer(Path worldPath, Executor gameThread, Consumer<String> console) {
        this.worldPath = worldPath;
        this.gameThread = gameThread;
        this.console = console;
        this.overworld = new ServerLevel(this);
    }

    public ServerLevel overworld() { return overworld; }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public Path getWorldPath() { return worldPath; }
    public Path getWorldPath(LevelResource resource) { return worldPath.resolve(resource.id()).normalize(); }
    /** Dedicated when no client runs in this process (Main's --server); the world's name is its folder's. */
    public boolean isDedicatedServer() { return Minecraft.getInstance() == null; }
    public String getLocalIp() { return ""; }
    public int getPort() { return -1; }
    public WorldData getWorldData() { return () -> worldPath.getFileName().toString(); }

    public void addOperator(String name) {
        operators.add(name.toLowerCase());
        ServerPlayer player = playerList.getPlayerByName(name);
        if (player != null && player.connection != null) player.connection.sendPermissionLevel();
    }

    public void removeOperator(String name) {
        operators.remove(name.toLowerCase());
        ServerPlayer player = playerList.getPlayerByName(name);
        if (player != null && player.connection != null) player.connection.sendPermissionLevel();
    }

    public int getProfilePermissions(GameProfile profile) {
        // Any operator has level 4 here, where the game gives each operator the level stored in
        // its operator list entry.
        return operators.contains(profile.getName().toLowerCase()) ? 4 : 0;
    }

    public CommandSourceStack createCommandSourceStack() {
        // The source sits at the origin here, where the game places it at the overworld's spawn
        // point.
        return new CommandSourceStack(this, Vec3.ZERO, overworld, 4, "Server", this, null, false);
    }

    @Override
    public void sendSystemMessage(Component message) {
        console.accept("[Server] " + message.getString().replaceAll("§.", ""));
    }

    @Override
    public void execute(Runnable task) {
        gameThread.execute(task);
    }

    public void tickServer() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        // Only the overworld ticks here, and only its time and block entities, where the game
        // ticks every level.
        overworld.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }
}
