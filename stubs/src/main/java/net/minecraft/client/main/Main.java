// Stand-in for the game and its mod loader, in one JVM like a single-player world on an integrated server: loads
// the mods, starts the server in saves/world, logs in one operator player, runs 20 ticks a second on one game
// thread, and takes console lines (see the README). The working directory is the game directory. Started with
// "--server [port]" it is a dedicated server on 127.0.0.1 instead (no client), and with "--connect host:port
// --name NAME" a client that joins one.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;

import dan200.computercraft.core.computer.WiredComputer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.lwjgl.glfw.GLFW;
import team.creative.littletiles.LittleTiles;
import team.creative.littletiles.common.structure.registry.premade.LittlePremadeRegistry;

/**
 * Unlike the game's Main, which only parses launch options and hands control to the client, this
 * stub runs the server and client ticks itself and is the executor that queues work for its game
 * thread.
 */
public class Main implements Executor {
    public static final String PLAYER_NAME = "Dev";

    private record Line(String text, CompletableFuture<Void> done) {
    }

    private final Consumer<String> out;
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<Line> lines = new ConcurrentLinkedQueue<>();
    private Line waiting;
    private int waitTicks;
    private CompletableFuture<Void> waitFor;
    private WiredComputer computer;
    private volatile boolean running = true;
    private Thread gameThread;
    private String[] args = {};
    private final CompletableFuture<Void> joined = new CompletableFuture<>();

    public MinecraftServer server;
    public Minecraft minecraft;
    public ServerPlayer serverPlayer;
    /** What the open screen drew in the last frame (null when no screen is open). */
    public volatile GuiGraphics frame;
    private Screen shownScreen;
    private List<String> shownLines = List.of();
    private int mouseX = -1;
    private int mouseY = -1;

    private Main(Consumer<String> out) {
        this.out = out;
    }

    /**
     * The game's main opens a window and runs until it closes. This one reads console lines from
     * standard input, waits until each has been handled before reading the next, sends "quit" at
     * end of input, and ends the JVM once the game thread stops.
     */
    public static void main(String[] args) throws InterruptedException {
        Main game = start(System.out::println, args);
        Thread console = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            try {
                String line;
                while ((line = in.readLine()) != null) game.submit(line).join();
            } catch (IOException ignored) {
            }
            game.submit("quit");
        }, "Console");
        console.setDaemon(true);
        console.start();
        game.gameThread.join();
        System.exit(0);
    }

    /** Starts the game on its own thread; returns once the player has logged in (or the server listens). */
    public static Main start(Consumer<String> out, String... args) {
        Main game = new Main(out);
        game.args = args;
        CompletableFuture<Void> started = new CompletableFuture<>();
        game.execute(() -> {
            try {
                game.boot();
                started.complete(null);
            } catch (RuntimeException e) {
                game.running = false;
                started.completeExceptionally(e);
            }
        });
        game.gameThread = new Thread(game::loop, "Game thread");
        game.gameThread.start();
        started.join();
        if (game.arg("--connect") != null) game.joined.join();
        return game;
    }

    private void boot() {
        boolean dedicated = arg("--server") != null;
        // In the game, the client starts the integrated server only when a world is opened. Here
        // the server is built directly after the mods load, and the one player is wired to it
        // through an in-memory connection pair.
        if (!dedicated) minecraft = new Minecraft(new File("."), this, out);
        ModLoader.loadMods(dedicated ? Dist.DEDICATED_SERVER : Dist.CLIENT);
        if (arg("--connect") != null) {
            joinServer();
            return;
        }
        Path world = dedicated ? Path.of("world") : Path.of("saves", "world");
        server = dedicated ? new DedicatedServer(world, this, out) : new MinecraftServer(world, this, out);
        server.getWorldPath().toFile().mkdirs();
        ServerLifecycleHooks.setCurrentServer(server);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        if (dedicated) {
            listen();
            return;
        }

        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + PLAYER_NAME).getBytes()), PLAYER_NAME);
        server.addOperator(PLAYER_NAME);
        Connection[] pair = Connection.memoryPair(this);
        serverPlayer = new ServerPlayer(server, server.overworld(), profile);
        new ServerGamePacketListenerImpl(pair[1], serverPlayer);
        minecraft.level = new ClientLevel();
        minecraft.player = new LocalPlayer(minecraft.level, profile, new ClientPacketListener(minecraft, pair[0]));
        minecraft.player.permissionLevel = server.getProfilePermissions(profile);
        server.getPlayerList().add(serverPlayer);
        out.accept(PLAYER_NAME + " joined the game");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(serverPlayer));
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(minecraft.player));
        minecraft.setScreen(null);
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

    /**
     * The game ticks its integrated server on a thread of its own, apart from the client. Here the
     * server tick, the client tick and the screen drawing all run in turn on this one thread, and
     * queued tasks are drained between the steps.
     */
    private void tick() {
        runTasks();
        processLines();
        runTasks();
        if (server != null) server.tickServer();
        runTasks();
        if (minecraft != null) {
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
            if (minecraft.level != null) minecraft.level.tick();
            minecraft.getSoundManager().tick(false);
            if (minecraft.player != null) minecraft.player.aiStep();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
        runTasks();
        // The game renders many frames a second between ticks, with a fractional partial tick.
        // Here one frame is rendered per tick, always with partial tick 0.
        if (minecraft != null) minecraft.gameRenderer.render(minecraft, 0);
        if (minecraft != null) drawScreen();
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
            if (waitFor != null ? !waitFor.isDone() : --waitTicks > 0) return;
            waiting.done().complete(null);
            waiting = null;
            waitFor = null;
        }
        Line line;
        while (running && (line = lines.poll()) != null) {
            try {
                handle(line);
            } catch (RuntimeException e) {
                out.accept("error: " + e);
            }
            runTasks();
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
        } else if (minecraft == null && !word.equals("wait") && !word.equals("quit")) {
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), text);
        } else if (text.startsWith("/")) {
            minecraft.player.connection.sendCommand(text.substring(1));
        } else if (word.equals("console")) {
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), rest);
        } else if (word.equals("wait")) {
            waitTicks = Integer.parseInt(rest);
            if (waitTicks > 0) waiting = line;
        } else if (word.equals("quit")) {
            stop();
        } else if (word.equals("place") && LittlePremadeRegistry.get(rest.split(" +")[0]) != null) {
            LittleTiles.place(server.overworld(), rest.split(" +"));
        } else if (word.equals("signal")) {
            LittleTiles.signal(server.overworld(), rest.split(" +"));
        } else if (word.equals("structure")) {
            minecraft.setScreen(LittleTiles.structureGui(server.overworld(), rest.split(" +")));
        } else if (word.equals("drag")) {
            LittleTiles.drag(minecraft.level, minecraft.player, rest.split(" +"));
        } else if (word.equals("configure")) {
            minecraft.setScreen(LittleTiles.configure(minecraft.player));
        } else if (word.equals("hold")) {
            ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(rest)));
            for (Player player : players()) player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        } else if (word.equals("look")) {
            look(rest.split(" +"));
        } else if (word.equals("use")) {
            use(rest.split(" +"));
        } else if (word.equals("place")) {
            place(rest.split(" +"));
        } else if (word.equals("lua")) {
            if (computer == null) computer = new WiredComputer(server.overworld(), this, out);
            waitFor = computer.run(rest);
            waiting = line;
        } else if (word.equals("click") || word.equals("type")) {
            screenLine(word, rest);
        } else if (word.equals("mouse")) {
            String[] xy = rest.split(" +");
            minecraft.mouseHandler.onMove(minecraft.getWindow().getWindow(), Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));
        } else if (word.equals("key")) {
            keyLine(rest);
        } else if (word.equals("scroll") && minecraft.screen != null) {
            minecraft.screen.mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(rest));
        } else {
            out.accept("Unknown console line: " + text);
        }
    }

    /** "place <block id> <x> <y> <z> [facing]": the player, turned to look toward facing, places the block's item. */
    private void place(String[] args) {
        if (!(BuiltInRegistries.ITEM.get(ResourceLocation.parse(args[0])) instanceof BlockItem item)) {
            out.accept("Unknown block: " + args[0]);
            return;
        }
        if (args.length > 4) {
            Direction facing = Direction.valueOf(args[4].toUpperCase());
            serverPlayer.setYRot(facing == Direction.NORTH ? 180 : facing == Direction.WEST ? 90 : facing == Direction.EAST ? -90 : 0);
            serverPlayer.setXRot(facing == Direction.UP ? -90 : facing == Direction.DOWN ? 90 : 0);
        }
        BlockPos pos = new BlockPos(Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]));
        if (item.place(new BlockPlaceContext(serverPlayer, pos)) != InteractionResult.SUCCESS) out.accept("Could not place " + args[0]);
    }

    /** The client's player, then the server's (as what the client does reaches the server). */
    private List<Player> players() {
        List<Player> players = new ArrayList<>(List.of(minecraft.player));
        if (serverPlayer != null) players.add(serverPlayer);
        return players;
    }

    /** "look <x> <y> <z>": the player turns to look at that point. */
    private void look(String[] args) {
        Vec3 target = new Vec3(Double.parseDouble(args[0]), Double.parseDouble(args[1]), Double.parseDouble(args[2]));
        for (Player player : players()) {
            Vec3 d = target.subtract(player.getEyePosition());
            player.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
            player.setXRot((float) Math.toDegrees(-Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z))));
        }
    }

    /**
     * "use down" / "use up" holds or releases the use key; "use <x> <y> <z> [shift]" uses the held item (or, with an
     * empty hand, the block) on the face of that block toward the player (sneaking with shift), on the client, then on
     * the server.
     */
    private void use(String[] args) {
        if (args.length == 1) {
            minecraft.options.keyUse.setDown(args[0].equals("down"));
            return;
        }
        BlockPos pos = new BlockPos(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
        Vec3 center = new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
        for (Player player : players()) {
            Vec3 d = player.getEyePosition().subtract(center);
            ItemStack stack = player.getMainHandItem();
            player.setShiftKeyDown(args.length > 3 && args[3].equals("shift"));
            Direction face = Direction.getNearest(d.x, d.y, d.z);
            if (!stack.isEmpty()) stack.getItem().useOn(new UseOnContext(player, pos, face));
            else player.level().getBlockState(pos).useWithoutItem(player.level(), player, new BlockHitResult(center, face, pos, false));
            player.setShiftKeyDown(false);
        }
    }

    /**
     * Presses and releases keys such as "ctrl+shift+j": the modifiers are held meanwhile; the last key goes to the
     * open screen, then is posted as InputEvent.Key.
     */
    private void keyLine(String keys) {
        String[] names = keys.toLowerCase().split("\\+");
        int mods = 0;
        for (int i = 0; i < names.length - 1; i++) {
            int mod = switch (names[i]) {
                case "shift" -> GLFW.GLFW_MOD_SHIFT;
                case "ctrl" -> GLFW.GLFW_MOD_CONTROL;
                case "alt" -> GLFW.GLFW_MOD_ALT;
                default -> throw new IllegalArgumentException("Unknown modifier " + names[i]);
            };
            mods |= mod;
            InputConstants.HELD.add(mod == GLFW.GLFW_MOD_SHIFT ? GLFW.GLFW_KEY_LEFT_SHIFT : mod == GLFW.GLFW_MOD_CONTROL ? GLFW.GLFW_KEY_LEFT_CONTROL : GLFW.GLFW_KEY_LEFT_ALT);
        }
        String name = names[names.length - 1];
        int key = name.length() == 1 ? Character.toUpperCase(name.charAt(0)) : switch (name) {
            case "esc" -> GLFW.GLFW_KEY_ESCAPE;
            case "enter" -> GLFW.GLFW_KEY_ENTER;
            case "tab" -> GLFW.GLFW_KEY_TAB;
            case "backspace" -> GLFW.GLFW_KEY_BACKSPACE;
            case "delete" -> GLFW.GLFW_KEY_DELETE;
            case "left" -> GLFW.GLFW_KEY_LEFT;
            case "right" -> GLFW.GLFW_KEY_RIGHT;
            case "up" -> GLFW.GLFW_KEY_UP;
            case "down" -> GLFW.GLFW_KEY_DOWN;
            case "home" -> GLFW.GLFW_KEY_HOME;
            case "end" -> GLFW.GLFW_KEY_END;
            default -> throw new IllegalArgumentException("Unknown key " + name);
        };
        if (minecraft.screen != null) minecraft.screen.keyPressed(key, 0, mods);
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, 0, GLFW.GLFW_PRESS, mods));
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, 0, GLFW.GLFW_RELEASE, mods));
        InputConstants.HELD.clear();
    }

    /** Draws the open screen; prints its title, widgets and strings when it opens or what it shows changes. */
    private void drawScreen() {
        Screen screen = minecraft.screen;
        GuiGraphics graphics = new GuiGraphics();
        if (screen != null) screen.render(graphics, mouseX, mouseY, 0);
        frame = screen == null ? null : graphics;
        List<String> shown = new ArrayList<>();
        graphics.widgets.forEach(w -> shown.add("  [" + w.label() + "] at " + w.x() + "," + w.y()));
        graphics.texts.forEach(t -> shown.add("  \"" + t.text() + "\" at " + t.x() + "," + t.y()));
        if (screen == shownScreen && shown.equals(shownLines)) return;
        out.accept(screen == null ? "[SCREEN] closed" : "[SCREEN] " + screen.getTitle().getString());
        shown.forEach(out);
        shownScreen = screen;
        shownLines = shown;
    }

    /** "click <text> [#n]" clicks the middle of the (n-th) widget or drawn string with that text; "type <text>" types it. */
    private void screenLine(String word, String rest) {
        Screen screen = minecraft.screen;
        if (screen == null) {
            out.accept("No screen is open");
        } else if (word.equals("type")) {
            for (char c : rest.toCharArray()) screen.charTyped(c, 0);
        } else {
            Matcher nth = Pattern.compile("(.+) #(\\d+)").matcher(rest);
            String label = nth.matches() ? nth.group(1) : rest;
            int index = nth.matches() ? Integer.parseInt(nth.group(2)) - 1 : 0;
            GuiGraphics graphics = new GuiGraphics();
            screen.render(graphics, mouseX, mouseY, 0);
            List<GuiGraphics.Widget> hits = new ArrayList<>(graphics.widgets);
            graphics.texts.forEach(t -> hits.add(new GuiGraphics.Widget(t.text(), t.x(), t.y(), t.width(), t.height())));
            hits.removeIf(w -> !w.label().equals(label));
            if (index >= hits.size()) {
                out.accept("Nothing on the screen reads: " + rest);
                return;
            }
            mouseX = hits.get(index).x() + hits.get(index).width() / 2;
            mouseY = hits.get(index).y() + hits.get(index).height() / 2;
            screen.mouseClicked(mouseX, mouseY, 0);
            screen.mouseReleased(mouseX, mouseY, 0);
        }
    }

    private void stop() {
        if (minecraft != null) {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(minecraft.player));
            minecraft.player.connection.getConnection().disconnect();
            NeoForge.EVENT_BUS.post(new LevelEvent.Unload(minecraft.level));
        }
        if (server != null) {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) logOut(player);
            NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
            // A stopping game server saves its chunks and player data as well. Here only the
            // overworld's saved data storage is written.
            server.overworld().getDataStorage().save();
            NeoForge.EVENT_BUS.post(new LevelEvent.Unload(server.overworld()));
            NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        }
        if (computer != null) computer.shutdown();
        out.accept("Stopped");
        running = false;
        Line line;
        while ((line = lines.poll()) != null) line.done().complete(null);
    }

    /** The value after a start argument: null if the argument is absent, "" if no value follows it. */
    private String arg(String name) {
        int i = List.of(args).indexOf(name);
        return i < 0 ? null : i + 1 < args.length && !args[i + 1].startsWith("--") ? args[i + 1] : "";
    }

    /** Dedicated server: takes players on 127.0.0.1 at the port after --server (25565 if none, 0 for a free one). */
    private void listen() {
        String port = arg("--server");
        try {
            // A dedicated game server binds to the address set in its properties, which by default
            // means every interface. Here the socket binds only the loopback address, with a
            // backlog of 50.
            ServerSocket socket = new ServerSocket(port.isEmpty() ? 25565 : Integer.parseInt(port), 50, InetAddress.getLoopbackAddress());
            ((DedicatedServer) server).port = socket.getLocalPort();
            out.accept("Server listening on 127.0.0.1:" + socket.getLocalPort());
            Thread acceptor = new Thread(() -> {
                try {
                    while (true) {
                        Socket client = socket.accept();
                        execute(() -> accept(client));
                    }
                } catch (IOException ignored) {
                }
            }, "Server listener");
            acceptor.setDaemon(true);
            acceptor.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A client connected: its first frame logs its player in; when it hangs up the player leaves. */
    private void accept(Socket socket) {
        ServerPlayer[] player = new ServerPlayer[1];
        try {
            Connection connection = Connection.overSocket(socket, this, () -> {
                if (player[0] == null) return;
                logOut(player[0]);
                announce(player[0].getScoreboardName() + " left the game");
            });
            connection.setListener(frame -> {
                if (frame.readVarInt() == Connection.LOGIN) player[0] = logIn(connection, frame.readUtf());
            });
        } catch (IOException e) {
            out.accept("Connection failed: " + e);
        }
    }

    private ServerPlayer logIn(Connection connection, String name) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile);
        new ServerGamePacketListenerImpl(connection, player);
        connection.send(Connection.frame(Connection.LOGIN));
        player.connection.sendPermissionLevel();
        server.getPlayerList().add(player);
        announce(name + " joined the game");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    private void logOut(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().remove(player);
        player.connection.connection.disconnect();
    }

    /** Printed on the server console and sent to every player, as the game tells joins and leaves. */
    private void announce(String message) {
        out.accept(message);
        // The game announces joins and leaves as translatable messages coloured yellow. Here a
        // literal string is sent instead, prefixed with the yellow formatting code.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) player.sendSystemMessage(Component.literal("§e" + message));
    }

    /** Client: joins the server at the address after --connect as the player named after --name. */
    private void joinServer() {
        String[] address = arg("--connect").split(":");
        String name = arg("--name") == null ? PLAYER_NAME : arg("--name");
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name);
        try {
            Connection connection = Connection.overSocket(new Socket(address[0], Integer.parseInt(address[1])), this, () -> {
                out.accept("Disconnected from the server");
                stop();
            });
            minecraft.level = new ClientLevel();
            minecraft.player = new LocalPlayer(minecraft.level, profile, new ClientPacketListener(minecraft, connection));
            NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingIn.class, event -> joined.complete(null));
            FriendlyByteBuf login = Connection.frame(Connection.LOGIN);
            login.writeUtf(name);
            connection.send(login);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
