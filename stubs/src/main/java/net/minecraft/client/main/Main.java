// Stand-in for the game and its mod loader, in one JVM like a single-player world on an integrated server: loads
// the mods, starts the server in saves/world, logs in one operator player, runs 20 ticks a second on one game
// thread, and takes console lines (see the README). The working directory is the game directory.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class Main implements Executor {
    public static final String PLAYER_NAME = "Dev";

    private record Line(String text, CompletableFuture<Void> done) {
    }

    private final Consumer<String> out;
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<Line> lines = new ConcurrentLinkedQueue<>();
    private Line waiting;
    private int waitTicks;
    private volatile boolean running = true;
    private Thread gameThread;

    public MinecraftServer server;
    public Minecraft minecraft;
    public ServerPlayer serverPlayer;

    private Main(Consumer<String> out) {
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        Main game = start(System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (game.running && (line = in.readLine()) != null) {
            game.submit(line).join();
        }
        game.submit("quit").join();
        System.exit(0);
    }

    /** Starts the game on its own thread; returns once the player has logged in. */
    public static Main start(Consumer<String> out) {
        Main game = new Main(out);
        CompletableFuture<Void> started = new CompletableFuture<>();
        game.execute(() -> {
            game.boot();
            started.complete(null);
        });
        game.gameThread = new Thread(game::loop, "Game thread");
        game.gameThread.start();
        started.join();
        return game;
    }

    private void boot() {
        minecraft = new Minecraft(new File("."), this, out);
        ModLoader.loadMods(Dist.CLIENT);
        server = new MinecraftServer(Path.of("saves", "world"), this, out);
        server.getWorldPath().toFile().mkdirs();
        ServerLifecycleHooks.setCurrentServer(server);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));

        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + PLAYER_NAME).getBytes()), PLAYER_NAME);
        server.addOperator(PLAYER_NAME);
        Connection[] pair = Connection.memoryPair(this);
        serverPlayer = new ServerPlayer(server, server.overworld(), profile);
        new ServerGamePacketListenerImpl(pair[1], serverPlayer);
        minecraft.level = new ClientLevel();
        minecraft.player = new LocalPlayer(minecraft.level, profile, new ClientPacketListener(minecraft, pair[0]));
        server.getPlayerList().add(serverPlayer);
        out.accept(PLAYER_NAME + " joined the game");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(serverPlayer));
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(minecraft.player));
    }

    /** Queues a console line; the future completes once the game thread has handled it. */
    public CompletableFuture<Void> submit(String line) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        lines.add(new Line(line.trim(), done));
        return done;
    }

    /** Runs a task on the game thread. */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    private void loop() {
        while (running) {
            long start = System.nanoTime();
            tick();
            long sleep = 50 - (System.nanoTime() - start) / 1_000_000;
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private void tick() {
        runTasks();
        processLines();
        runTasks();
        server.tickServer();
        runTasks();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        runTasks();
    }

    private void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private void processLines() {
        if (waiting != null) {
            if (--waitTicks > 0) return;
            waiting.done().complete(null);
            waiting = null;
        }
        Line line;
        while (running && (line = lines.poll()) != null) {
            try {
                handle(line);
            } catch (RuntimeException e) {
                out.accept("error: " + e);
            }
            if (waiting != null) return;
            line.done().complete(null);
        }
    }

    private void handle(Line line) {
        String text = line.text();
        String word = text.contains(" ") ? text.substring(0, text.indexOf(' ')) : text;
        String rest = text.substring(word.length()).trim();
        if (text.isEmpty()) {
            return;
        } else if (text.startsWith("/")) {
            minecraft.player.connection.sendCommand(text.substring(1));
        } else if (word.equals("console")) {
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), rest);
        } else if (word.equals("wait")) {
            waitTicks = Integer.parseInt(rest);
            if (waitTicks > 0) waiting = line;
        } else if (word.equals("quit")) {
            stop();
        } else {
            out.accept("Unknown console line: " + text);
        }
    }

    private void stop() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(minecraft.player));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(serverPlayer));
        server.getPlayerList().remove(serverPlayer);
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        out.accept("Stopped");
        running = false;
        Line line;
        while ((line = lines.poll()) != null) line.done().complete(null);
    }
}
