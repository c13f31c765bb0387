package net.zalrivik;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.main.Main;

/**
 * The stand-in game started in-process, without stdin. Each test class runs in its own JVM, so one
 * game serves a whole class; the working directory is target/test-game.
 */
public final class TestGame {
    private static final List<String> OUTPUT = new CopyOnWriteArrayList<>();
    private static Main game;

    private TestGame() {
    }

    public static synchronized Main start() {
        if (game == null) {
            game = Main.start(line -> {
                OUTPUT.add(line);
                System.out.println(line);
            });
        }
        return game;
    }

    /** Runs console lines one after another and returns what the game printed meanwhile. */
    public static List<String> run(String... lines) {
        Main main = start();
        int mark = OUTPUT.size();
        for (String line : lines) {
            main.submit(line).join();
        }
        List<String> snapshot = new ArrayList<>(OUTPUT);
        return new ArrayList<>(snapshot.subList(mark, snapshot.size()));
    }
}
