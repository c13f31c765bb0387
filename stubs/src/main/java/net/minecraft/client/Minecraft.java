// Stand-in for Minecraft's client: the local player, its level and connection, the game directory, the chat, the
// open screen (GUI size 480x270; it frees the grabbed cursor) and the sound manager, which opens the OpenAL device
// at client start; the window, textures, render target and particle providers draw nothing.
package net.minecraft.client;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.minecraft.client.gui.screens.Screen;

public class Minecraft implements Executor {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Gui gui;
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Font font = new Font();
    public final Options options = new Options();
    private final SoundManager soundManager = new SoundManager();
    public final ParticleEngine particleEngine = new ParticleEngine();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    private final Window window = new Window();
    private final TextureManager textureManager = new TextureManager();
    private final RenderTarget mainRenderTarget = new RenderTarget();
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

    public Window getWindow() { return window; }
    public TextureManager getTextureManager() { return textureManager; }
    public ResourceManager getResourceManager() { return new ResourceManager() { }; }
    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }
    /** Single-player: the server runs in this process. */
    public boolean hasSingleplayerServer() { return ServerLifecycleHooks.getCurrentServer() != null; }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        // A screen frees the cursor; back in the game it is grabbed again.
        if (screen != null) mouseHandler.releaseMouse();
        else mouseHandler.grabMouse();
        if (screen != null) screen.init(this, 480, 270);
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    @Override
    public void execute(Runnable task) {
        gameThread.execute(task);
    }
}
