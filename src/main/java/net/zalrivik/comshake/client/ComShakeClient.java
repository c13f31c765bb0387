/*
 * Wires the mod's client side together: registration listeners on the mod bus, static event
 * handlers on the NeoForge game bus, and handle methods that turn network payloads into calls on
 * the effect managers. At the end of each client tick the shake, freeze and volume managers
 * advance. Camera, FOV, movement and GUI events then read that manager state, mostly gated by
 * LayerPipeline checks. Within a frame, the level post-processing stage runs after the world, then
 * the pre-HUD, HUD and post-HUD layers, with GUI post-processing between the last two. Key presses
 * drive an emergency reset and an editor toggle, both limited to singleplayer or permission level
 * 2.
 */
package net.zalrivik.comshake.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.zalrivik.comshake.client.gui.LayerConfigScreen;
import net.zalrivik.comshake.client.gui.editor.EditorScreen;
import net.zalrivik.comshake.client.particle.MasterParticle;
import net.zalrivik.comshake.layers.LayerConfig;
import net.zalrivik.comshake.layers.LayerManager;
import net.zalrivik.comshake.layers.LayerPipeline;
import net.zalrivik.comshake.network.BlurPayload;
import net.zalrivik.comshake.network.ChromaticPayload;
import net.zalrivik.comshake.network.FlashPayload;
import net.zalrivik.comshake.network.FovPayload;
import net.zalrivik.comshake.network.FreezePayload;
import net.zalrivik.comshake.network.LaunchPayload;
import net.zalrivik.comshake.network.OpenLayerConfigPayload;
import net.zalrivik.comshake.network.PermBlurPayload;
import net.zalrivik.comshake.network.PermChromaticPayload;
import net.zalrivik.comshake.network.PermFlashPayload;
import net.zalrivik.comshake.network.PermFovPayload;
import net.zalrivik.comshake.network.PermFreezePayload;
import net.zalrivik.comshake.network.PermRadialBlurPayload;
import net.zalrivik.comshake.network.PermSaturationPayload;
import net.zalrivik.comshake.network.PermShakePayload;
import net.zalrivik.comshake.network.PermStripsPayload;
import net.zalrivik.comshake.network.PermTiltPayload;
import net.zalrivik.comshake.network.PermVignettePayload;
import net.zalrivik.comshake.network.PermVolumePayload;
import net.zalrivik.comshake.network.RadialBlurPayload;
import net.zalrivik.comshake.network.SaturationPayload;
import net.zalrivik.comshake.network.ShakePayload;
import net.zalrivik.comshake.network.StripsPayload;
import net.zalrivik.comshake.network.SyncLayerConfigPayload;
import net.zalrivik.comshake.network.TiltPayload;
import net.zalrivik.comshake.network.VignettePayload;
import net.zalrivik.comshake.network.VolumePayload;
import net.zalrivik.comshake.particle.ModParticles;
import org.lwjgl.glfw.GLFW;

public class ComShakeClient {

    public static void init(IEventBus modEventBus) {
        modEventBus.addListener(ComShakeClient::onRegisterKeyMappings);
        modEventBus.addListener(ComShakeClient::onRegisterParticleProviders);
        NeoForge.EVENT_BUS.register(ComShakeClient.class);
    }

    /**
     * Binds the MasterParticle provider factory to the sprite set of MASTER_PARTICLE; calling
     * get() here needs the particle type to be registered before this event fires.
     */
    public static void onRegisterParticleProviders(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(
                ModParticles.MASTER_PARTICLE.get(),
                MasterParticle.Provider::new
        );
    }

    /**
     * Stores both mappings in ModKeyBindings so other code can read them, and registers them so
     * they appear in the controls menu. onKeyInput below tests the raw GLFW codes for H and J, not
     * these mappings.
     */
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        ModKeyBindings.keyUnlockReturn = new KeyMapping(
                "key.alls_useful_commands.unlock_return",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_H,
                "key.categories.alls_useful_commands"
        );
        event.register(ModKeyBindings.keyUnlockReturn);

        ModKeyBindings.keyEmergencyReset = new KeyMapping(
                "key.alls_useful_commands.emergency_reset",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_J,
                "key.categories.alls_useful_commands"
        );
        event.register(ModKeyBindings.keyEmergencyReset);
    }

    /**
     * Runs once per client tick after the tick's own work, so shake offsets, freeze timers and
     * volume fades advance at tick rate rather than frame rate.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        ShakeManager.tick();
        FreezeManager.tick();
        VolumeManager.tick();
    }

    /**
     * Called whenever the local player's movement input is rebuilt; overwriting it here stops
     * walking before the player's movement uses it.
     */
    @SubscribeEvent
    public static void onMovementInputUpdate(MovementInputUpdateEvent event) {
        // Freeze 側（WASD移動停止）
        if (FreezeManager.isFrozen()) {
            // Zeroing the impulses alone is not enough, because the key flags are read separately;
            // clearing jumping and shiftKeyDown also blocks jumping and sneaking.
            event.getInput().forwardImpulse = 0;
            event.getInput().leftImpulse = 0;
            event.getInput().up = false;
            event.getInput().down = false;
            event.getInput().left = false;
            event.getInput().right = false;
            event.getInput().jumping = false;
            event.getInput().shiftKeyDown = false;
        }
    }

    /**
     * Adds shake and tilt on top of whatever angles the event already carries, so other camera
     * changes are kept.
     */
    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        // The partial tick lets ShakeManager interpolate between tick states, so the shake stays
        // smooth at frame rates above 20 FPS.
        float partialTicks = (float) event.getPartialTick();
        boolean shakeRot = LayerPipeline.shouldShakeCameraRotation();
        boolean tiltCam = LayerPipeline.shouldTiltCamera();
        
        if (shakeRot || tiltCam) {
            // ShakeOffset.ZERO lets the tilt-only case share the same additions below. Example:
            // base roll 0, shake roll 1.5 and tilt roll 10 give a final roll of 11.5.
            ShakeOffset shakeOff = shakeRot ? ShakeManager.getOffset(partialTicks) : ShakeOffset.ZERO;
            float tiltRoll = tiltCam ? TiltManager.getRoll() : 0f;
            
            event.setRoll(event.getRoll() + shakeOff.roll() + tiltRoll);
            // Yaw and pitch get only the shake offset; tilt affects roll alone.
            event.setYaw(event.getYaw() + shakeOff.yaw());
            event.setPitch(event.getPitch() + shakeOff.pitch());
        }
    }

    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        // FovManager receives the FOV as computed so far and returns a replacement, so it can
        // interpolate from the current value toward its target.
        if (LayerPipeline.shouldApplyFov()) {
            event.setFOV(FovManager.getFov((float) event.getFOV()));
        }
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Only AFTER_LEVEL is handled, so the post chain runs once per frame after all world
        // geometry is drawn and before the GUI.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(true);

            // Level post-processing stage
            PostChainManager.renderStage(4, partialTick);
        }
    }

    /**
     * Cancelling Pre hides the HUD during a freeze with the HUD off. renderPreHud still runs after
     * the cancel, so layers between world and HUD keep drawing.
     */
    @SubscribeEvent
    public static void onRenderGuiPre(RenderGuiEvent.Pre event) {
        if (FreezeManager.isFrozen() && !FreezeManager.isHudVisible()) {
            event.setCanceled(true);
        }

        // Render layers between World and HUD
        LayerPipeline.renderPreHud(event.getGuiGraphics());
    }

    @SubscribeEvent
    public static void onRenderGuiPost(RenderGuiEvent.Post event) {
        // Order decides stacking: HUD layers first, then the GUI post-processing stage over them,
        // then post-HUD layers on top of the processed image, and the unlocked pill last.
        LayerPipeline.renderHud(event.getGuiGraphics());

        // GUI post-processing stage
        PostChainManager.renderStage(7, 0f);

        // Render layers between HUD and Overlay
        LayerPipeline.renderPostHud(event.getGuiGraphics());

        if (EditorScreen.isUnlocked()) {
            EditorScreen.renderUnlockedPill(event.getGuiGraphics());
        }
    }

    /**
     * Handles press actions only, so held-key repeats and releases trigger nothing.
     */
    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        Minecraft mc = Minecraft.getInstance();
        int action = event.getAction();
        int key = event.getKey();

        if (action == GLFW.GLFW_PRESS) {
            // Emergency Reset (SHIFT + CTRL + J)
            long windowHandle = mc.getWindow() != null ? mc.getWindow().getWindow() : 0;
            // Modifiers are polled from the window rather than taken from the event, so either
            // Shift or Ctrl key counts. If no window exists, handle 0 is passed.
            boolean shiftActive = InputConstants.isKeyDown(windowHandle, GLFW.GLFW_KEY_LEFT_SHIFT)
                    || InputConstants.isKeyDown(windowHandle, GLFW.GLFW_KEY_RIGHT_SHIFT);
            boolean ctrlActive = InputConstants.isKeyDown(windowHandle, GLFW.GLFW_KEY_LEFT_CONTROL)
                    || InputConstants.isKeyDown(windowHandle, GLFW.GLFW_KEY_RIGHT_CONTROL);

            // Also fires with Alt held, since extra modifiers are not excluded.
            if (ctrlActive && shiftActive && key == GLFW.GLFW_KEY_J) {
                if (mc.player != null) {
                    // Having an integrated server counts as op, so singleplayer worlds and LAN
                    // hosts pass without a permission check.
                    boolean isOp = mc.hasSingleplayerServer() || mc.player.hasPermissions(2);
                    if (isOp) {
                        EmergencyResetHandler.handleEmergencyReset(mc);
                    }
                }
            }

            // Unlock toggle: shift + H (Checking any state: Unlocked, Screen is EditorScreen, or Main Menu/In-Game)
            if (shiftActive && key == GLFW.GLFW_KEY_H) {
                // Checked in priority order: an unlocked editor returns, an open editor becomes
                // unlocked, and with no screen open an op opens the editor. Any other open screen
                // makes Shift+H do nothing. Ctrl+Shift+H also matches this branch.
                if (EditorScreen.isUnlocked()) {
                    EditorScreen.returnFromUnlocked();
                } else if (mc.screen instanceof EditorScreen es) {
                    es.setUnlocked(true);
                } else if (mc.screen == null && mc.player != null) {
                    boolean isOp = mc.hasSingleplayerServer() || mc.player.hasPermissions(2);
                    if (isOp) {
                        // Reusing activeEditor keeps the editor's state between openings; a new
                        // EditorScreen is built only when none is kept.
                        if (EditorScreen.activeEditor != null) {
                            mc.setScreen(EditorScreen.activeEditor);
                        } else {
                            mc.setScreen(new EditorScreen());
                        }
                    }
                }
            }
        }
    }

    // --- Command Payload Handlers ---

    public static void handleShake(ShakePayload p) {
        // Timed effects go straight to their manager. The Perm variants below choose between a
        // stop or reset call and a start call from the payload's flag, passing timing and easing
        // through either way.
        ShakeManager.startShake(p.strength(), p.durationTicks(), p.easing(), p.noEasing());
    }

    public static void handlePermShake(PermShakePayload p) {
        if (p.isStop()) {
            ShakeManager.stopPermShake(p.timeSec(), p.easing(), p.noEasing());
        } else {
            ShakeManager.startPermShake(p.strength(), p.timeSec(), p.easing(), p.noEasing());
        }
    }

    public static void handleTilt(TiltPayload p) {
        TiltManager.startTilt(p.angle(), p.durationSec(), p.easing(), p.noEasing());
    }

    public static void handlePermTilt(PermTiltPayload p) {
        if (p.isReset()) {
            TiltManager.resetPermTilt(p.durationSec(), p.easing(), p.noEasing());
        } else {
            TiltManager.startPermTilt(p.targetAngle(), p.durationSec(), p.easing(), p.noEasing());
        }
    }

    public static void handleFlash(FlashPayload p) {
        FlashManager.startFlash(p.rIn(), p.gIn(), p.bIn(), p.fadeIn(), p.hold(), p.fadeOut(), p.hasOut(), p.rOut(), p.gOut(), p.bOut());
    }

    public static void handlePermFlash(PermFlashPayload p) {
        if (p.isStop()) {
            FlashManager.stopPermFlash(p.fadeSec());
        } else {
            FlashManager.startPermFlash(p.r(), p.g(), p.b(), p.fadeSec());
        }
    }

    public static void handleFov(FovPayload p) {
        // Unlike the other timed handlers, the reset flag is passed through to FovManager rather
        // than chosen here.
        FovManager.startFov(p.targetFov(), p.durationSec(), p.easing(), p.noEasing(), p.isReset());
    }

    public static void handlePermFov(PermFovPayload p) {
        if (p.isReset()) {
            FovManager.resetPermFov(p.durationSec(), p.easing(), p.noEasing());
        } else {
            FovManager.startPermFov(p.targetFov(), p.durationSec(), p.easing(), p.noEasing());
        }
    }

    public static void handleFreeze(FreezePayload p) {
        // Three flags tune the freeze: gravity, HUD visibility and camera control;
        // onMovementInputUpdate and onRenderGuiPre read the frozen and HUD state.
        FreezeManager.startFreeze(p.durationSec(), p.allowGravity(), p.hudVisible(), p.allowCamera());
    }

    public static void handlePermFreeze(PermFreezePayload p) {
        if (p.isStop()) {
            FreezeManager.stopPermFreeze();
        } else {
            FreezeManager.startPermFreeze(p.allowGravity(), p.hudVisible(), p.allowCamera());
        }
    }

    public static void handleBlur(BlurPayload p) {
        // The timed blur and timed volume calls take an easing strength plus an easing type, while
        // their Perm counterparts take an easing strength plus a noEasing flag.
        BlurManager.startBlur(p.intensity(), p.durationSec(), p.easingStrength(), p.easingType());
    }

    public static void handlePermBlur(PermBlurPayload p) {
        if (p.isStop()) {
            BlurManager.stopPermBlur(p.durationSec(), p.easingStrength(), p.noEasing());
        } else {
            BlurManager.startPermBlur(p.intensity(), p.durationSec(), p.easingStrength(), p.noEasing());
        }
    }

    public static void handleStrips(StripsPayload p) {
        StripsManager.startStrips(p.scale(), p.rotate(), p.inSec(), p.holdSec(), p.outSec(), p.r(), p.g(), p.b());
    }

    public static void handlePermStrips(PermStripsPayload p) {
        if (p.isStop()) {
            StripsManager.stopPermStrips(p.timeSec());
        } else {
            StripsManager.startPermStrips(p.scale(), p.rotate(), p.timeSec(), p.r(), p.g(), p.b());
        }
    }

    public static void handleChromatic(ChromaticPayload p) {
        ChromaticManager.startChromatic(p.strength(), p.durationSec(), p.easing(), p.noEasing());
    }

    public static void handlePermChromatic(PermChromaticPayload p) {
        if (p.isReset()) {
            ChromaticManager.resetPermChromatic(p.durationSec(), p.easing(), p.noEasing());
        } else {
            ChromaticManager.startPermChromatic(p.targetStrength(), p.durationSec(), p.easing(), p.noEasing());
        }
    }

    public static void handleRadialBlur(RadialBlurPayload p) {
        RadialBlurManager.startRadialBlur(p.shape(), p.scale(), p.blurOut(), p.blurIn(), p.durationSec(), p.easing(), p.noEasing());
    }

    public static void handlePermRadialBlur(PermRadialBlurPayload p) {
        if (p.isReset()) {
            RadialBlurManager.resetPermRadialBlur(p.durationSec(), p.easing(), p.noEasing());
        } else {
            RadialBlurManager.startPermRadialBlur(p.shape(), p.targetScale(), p.targetBlurOut(), p.targetBlurIn(), p.durationSec(), p.easing(), p.noEasing());
        }
    }

    public static void handleSaturation(SaturationPayload p) {
        SaturationManager.startSaturation(p.saturation(), p.durationSec(), p.easing(), p.noEasing());
    }

    public static void handlePermSaturation(PermSaturationPayload p) {
        if (p.isReset()) {
            SaturationManager.resetPermSaturation(p.durationSec(), p.easing(), p.noEasing());
        } else {
            SaturationManager.startPermSaturation(p.targetSaturation(), p.durationSec(), p.easing(), p.noEasing());
        }
    }

    public static void handleVolume(VolumePayload p) {
        VolumeManager.startTimedVolume(p.volume(), p.durationSec(), p.easingStrength(), p.easingType());
    }

    public static void handlePermVolume(PermVolumePayload p) {
        if (p.isStop()) {
            VolumeManager.stopPermVolume(p.durationSec(), p.easingStrength(), p.noEasing());
        } else {
            VolumeManager.startPermVolume(p.volume(), p.durationSec(), p.easingStrength(), p.noEasing());
        }
    }

    public static void handleVignette(VignettePayload p) {
        VignetteManager.startVignette(p.shape(), p.scale(), p.r(), p.g(), p.b(), p.fadeStrength(), p.durationSec(), p.easing(), p.noEasing());
    }

    public static void handlePermVignette(PermVignettePayload p) {
        if (p.isReset()) {
            VignetteManager.resetPermVignette(p.durationSec(), p.easing(), p.noEasing());
        } else {
            VignetteManager.startPermVignette(p.shape(), p.targetScale(), p.r(), p.g(), p.b(), p.fadeStrength(), p.durationSec(), p.easing(), p.noEasing());
        }
    }

    public static void handleLaunch(LaunchPayload p) {
        Minecraft mc = Minecraft.getInstance();
        // Acts only on the local player, so nothing happens if the payload arrives before a player
        // exists.
        if (mc.player != null) {
            if (p.lift()) {
                // Lifting by 0.05 blocks first moves the player off the ground before the new
                // velocity is applied.
                mc.player.setPos(mc.player.getX(), mc.player.getY() + 0.05, mc.player.getZ());
            }
            // Velocity is replaced, not added, so any earlier motion is dropped. hasImpulse flags
            // the player's motion as changed for this tick.
            mc.player.setDeltaMovement(p.vx(), p.vy(), p.vz());
            mc.player.hasImpulse = true;
            mc.player.setOnGround(false);
            // Clearing fall distance means height fallen before the launch does not add to fall
            // damage on landing.
            mc.player.resetFallDistance();
            
            // Clear collision flags so the new velocity is not clamped by stale collisions
            mc.player.horizontalCollision = false;
            mc.player.verticalCollision = false;
            mc.player.verticalCollisionBelow = false;
            mc.player.minorHorizontalCollision = false;
        }
    }

    public static void handleOpenEditor() {
        // Always opens a fresh editor, unlike Shift+H, which reuses activeEditor when one exists.
        Minecraft.getInstance().setScreen(new EditorScreen());
    }

    public static void handleOpenLayerConfig(OpenLayerConfigPayload p) {
        // The config travels as JSON and is parsed into a LayerConfig before the screen is built
        // around it.
        LayerConfig cfg = LayerConfig.fromJson(p.jsonConfig());
        Minecraft.getInstance().setScreen(new LayerConfigScreen(cfg));
    }

    public static void handleSyncLayerConfig(SyncLayerConfigPayload p) {
        // Replaces the config held by LayerManager with the one sent by the server.
        LayerConfig cfg = LayerConfig.fromJson(p.jsonConfig());
        LayerManager.setConfig(cfg);
    }
}
