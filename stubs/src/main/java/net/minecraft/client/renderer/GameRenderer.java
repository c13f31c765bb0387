// Stand-in for Minecraft's GameRenderer: draws one frame per tick as events only — camera angles, field of view,
// the level (its block entities) and its stages, then the HUD (skipped when its Pre event is cancelled) — and keeps
// the camera angles and FOV that resulted and what the HUD drew.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

public class GameRenderer {
    private final Camera mainCamera = new Camera();
    public double fov;
    /** What the last frame's HUD drew. */
    public GuiGraphics hud;

    public Camera getMainCamera() { return mainCamera; }

    public void render(Minecraft mc, float partialTick) {
        if (mc.player == null) return;
        DeltaTracker delta = runsNormally -> partialTick;
        ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(
            new ViewportEvent.ComputeCameraAngles(partialTick, mc.player.getYRot(), mc.player.getXRot(), 0));
        mainCamera.setRotation(angles.getYaw(), angles.getPitch(), angles.getRoll());
        fov = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(partialTick, mc.options.fov().get())).getFOV();
        if (mc.level != null) mc.levelRenderer.renderBlockEntities(mc.level, partialTick);
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_LEVEL, delta));
        hud = new GuiGraphics();
        if (!NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(hud, delta)).isCanceled()) {
            NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(hud, delta));
        }
    }
}
