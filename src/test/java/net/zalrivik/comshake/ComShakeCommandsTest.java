/*
 * Runs each command-driven camera, screen and sound effect in a live game and checks that it
 * starts, holds and ends. It does this by reading the client managers, the camera, the field of
 * view and the OpenAL listener gain. Timed effects have to end on their own after a wait, while
 * permanent ones stay until their reset form or the Ctrl+Shift+J emergency reset. Each accepted
 * command prints one [AUC] or [ComShake] chat line, which feedback counts, so a count below the
 * number of commands shows that some were refused. Because the tests share one game, they finish
 * with their effects expired or reset.
 */
package net.zalrivik.comshake;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.openal.AL10;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.synchronization.ArgumentTypeInfos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.zalrivik.TestGame;
import net.zalrivik.comshake.client.BlurManager;
import net.zalrivik.comshake.client.ChromaticManager;
import net.zalrivik.comshake.client.FlashManager;
import net.zalrivik.comshake.client.FreezeManager;
import net.zalrivik.comshake.client.RadialBlurManager;
import net.zalrivik.comshake.client.SaturationManager;
import net.zalrivik.comshake.client.ShakeManager;
import net.zalrivik.comshake.client.StripsManager;
import net.zalrivik.comshake.client.TiltManager;
import net.zalrivik.comshake.client.VignetteManager;
import net.zalrivik.comshake.client.particle.MasterParticle;
import net.zalrivik.comshake.commands.argument.ColorArgumentType;
import net.zalrivik.comshake.particle.MasterParticleOptions;
import net.zalrivik.comshake.particle.ModParticles;

class ComShakeCommandsTest {

    /** The layer configuration of an earlier run would be read at the start. */
    @BeforeAll
    static void freshWorld() throws IOException {
        // deleteIfExists returns false rather than throwing when no earlier run left the file.
        Files.deleteIfExists(Path.of("saves", "world", "auc_layers.json"));
    }

    private static long feedback(List<String> out) {
        // Counts only the success lines; refusal messages such as "FOV cannot be 0!" have no
        // prefix and are not counted.
        return out.stream().filter(l -> l.startsWith("[CHAT] [AUC]") || l.startsWith("[CHAT] [ComShake]")).count();
    }

    @Test
    void timedEffectsRunAndEnd() {
        TestGame.start();
        Minecraft mc = Minecraft.getInstance();
        Camera camera = mc.gameRenderer.getMainCamera();
        List<String> out = TestGame.run("/comshake @s 2 1 none", "/comfov @s 90 1 none", "/comflash @s [255, 0, 0] 0.2 0.6 0.2 [0,0,0]",
            "/comfreeze @s 1 false true true", "/comblur @s 5 1 0.5 in", "/comchromatic @s 1 1 none",
            "/comshake Nobody 2 1 none", "/comfov @s 0 1 none", "wait 4");
        // Eight commands give only six success lines, because the shake aimed at the absent player
        // Nobody and the FOV of 0 are both refused.
        assertEquals(6, feedback(out), out.toString());
        assertTrue(out.contains("[CHAT] FOV cannot be 0!"), out.toString());
        // Both roll and yaw move under the shake.
        assertTrue(ShakeManager.isActive() && camera.getRoll() != 0 && camera.getYRot() != 0);
        // 70 is the field of view the game returns to once no FOV effect is running, as the later
        // asserts show.
        assertNotEquals(70.0, mc.gameRenderer.fov);
        assertTrue(FlashManager.isActive() && FreezeManager.isFrozen() && BlurManager.isActive() && ChromaticManager.getStrength() > 0);

        TestGame.run("/comlaunch @s 0 1 0 false", "wait 3");
        // The freeze from the first batch is still running, so the launch moves the player one
        // block up and then holds them there.
        assertEquals(1.0, mc.player.getY(), "one step, then held without gravity");

        TestGame.run("wait 30");
        // After the long wait, every effect started above has run out of its duration.
        assertFalse(ShakeManager.isActive() || FlashManager.isActive() || FreezeManager.isFrozen() || BlurManager.isActive()
            || ChromaticManager.isActive());
        assertEquals(0.0f, camera.getRoll());
        // Once unfrozen, the player falls back to y 0.
        assertEquals(0.0, mc.player.getY(), "fell once unfrozen");
        assertEquals(70.0, mc.gameRenderer.fov);

        // A five-unit change towards 30 has already lowered the field of view below 70 after a
        // shorter wait, and the reset form brings it straight back to 70.
        TestGame.run("/comfov @s 30 5 none", "wait 4");
        assertTrue(mc.gameRenderer.fov < 70);
        TestGame.run("/comfov @s reset", "wait 2");
        assertEquals(70.0, mc.gameRenderer.fov);
    }

    @Test
    void moreTimedEffectsRunAndEndAndLaunchMovesThePlayer() {
        TestGame.start();
        Minecraft mc = Minecraft.getInstance();
        // The listener runs last among the RenderGuiEvent.Post handlers. It counts each frame in
        // which a vignette texture was still blitted while VignetteManager was already inactive.
        AtomicInteger tintedAfterEnd = new AtomicInteger();
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, RenderGuiEvent.Post.class, e -> {
            if (!VignetteManager.isActive() && e.getGuiGraphics().blits.stream().anyMatch(b -> b.texture().getPath().endsWith("vignette")))
                tintedAfterEnd.incrementAndGet();
        });
        List<String> out = TestGame.run("/comvolume @s 0.25 1 0.5 none", "/comvignette @s circular 0.5 [0, 0, 0] 0.5 1 none",
            "/comtilt @s 30 1 none", "/comstrips @s 0.2 10 0.2 0.4 0.2 [0, 0, 0]", "/comsaturation @s 0 1 none",
            "/comradialblur @s square 0.5 2 2 1 0.5", "/comlaunch @s 0.5 0.8 0 true", "wait 4");
        // Seven commands give seven success lines.
        assertEquals(7, feedback(out), out.toString());
        // The volume effect scales the OpenAL listener gain: 0.25 while it runs, and back to 1
        // afterwards.
        assertEquals(0.25f, AL10.alGetListenerf(AL10.AL_GAIN));
        assertTrue(VignetteManager.isActive() && TiltManager.isActive() && StripsManager.isActive() && RadialBlurManager.isActive());
        // A tilt of 30 shows as a camera roll of -30, within one degree.
        assertEquals(-30f, mc.gameRenderer.getMainCamera().getRoll(), 1f);
        assertEquals(0f, SaturationManager.getSaturation());
        // A launch with x 0.5 and y 0.8 carries the player past 1 in both x and y.
        assertTrue(mc.player.getX() > 1 && mc.player.getY() > 1, mc.player.position().toString());

        TestGame.run("wait 30");
        assertEquals(1f, AL10.alGetListenerf(AL10.AL_GAIN));
        assertFalse(VignetteManager.isActive() || TiltManager.isActive() || StripsManager.isActive() || SaturationManager.isActive()
            || RadialBlurManager.isActive());
        // This count would be above 0 if a vignette were drawn on the frame in which its effect
        // ended.
        assertEquals(0, tintedAfterEnd.get(), "no vignette drawn on the frame it ends");
        assertEquals(0f, mc.gameRenderer.getMainCamera().getRoll());
        // With no freeze in this test, gravity brings the player back down to y 0.
        assertEquals(0.0, mc.player.getY(), "landed");
    }

    @Test
    void permanentEffectsHoldUntilReset() {
        TestGame.start();
        Minecraft mc = Minecraft.getInstance();
        List<String> out = TestGame.run("/permcomshake @s 1 0.2 none", "/permcomtilt @s 20 0.2 none", "/permcomfreeze @s true true true",
            "/permcomvolume @s 0.5 0.2 none", "/permcomstrips @s 0.3 10 0.2 [0, 0, 0]", "/permcomsaturation @s 0.5 0.2 none",
            "/permcomradialblur @s circular 0.5 2 2 0.2 none", "/permcomvignette @s square 0.5 [0, 0, 0] 0.5 0.2 none", "wait 40");
        // All eight permanent commands are accepted, and each still holds after the long wait.
        assertEquals(8, feedback(out), out.toString());
        assertTrue(ShakeManager.isActive() && FreezeManager.isFrozen() && StripsManager.isActive() && RadialBlurManager.isActive()
            && VignetteManager.isActive());
        // A permanent tilt of 20 gives a roll near -20, and the 2-degree margin leaves room for
        // the shake on top.
        assertEquals(-20f, mc.gameRenderer.getMainCamera().getRoll(), 2f, "tilt under the shake");
        assertEquals(0.5f, AL10.alGetListenerf(AL10.AL_GAIN));
        assertEquals(0.5f, SaturationManager.getSaturation());

        // The reset forms take a transition time and an easing, except freeze, which takes
        // neither, and strips, which takes only a time.
        out = TestGame.run("/permcomshake @s reset 0.2 none", "/permcomtilt @s reset 0.2 none", "/permcomfreeze @s reset",
            "/permcomvolume @s reset 0.2 none", "/permcomstrips @s reset 0.2", "/permcomsaturation @s reset 0.2 none",
            "/permcomradialblur @s reset 0.2 none", "/permcomvignette @s reset 0.2 none", "wait 10");
        assertEquals(8, feedback(out), out.toString());
        assertFalse(ShakeManager.isActive() || TiltManager.isActive() || FreezeManager.isFrozen() || StripsManager.isActive()
            || SaturationManager.isActive() || RadialBlurManager.isActive() || VignetteManager.isActive());
        assertEquals(1f, AL10.alGetListenerf(AL10.AL_GAIN));
    }

    @Test
    void morePermanentEffectsHoldUntilResetAndRefuseOutOfBoundsValues() {
        TestGame.start();
        Minecraft mc = Minecraft.getInstance();
        // Flash takes a colour and then a ramp time; blur adds a further value of 0.5 and the
        // easing inout.
        List<String> out = TestGame.run("/permcomfov @s 50 0.2 none", "/permcomflash @s [255, 0, 0] 0.2",
            "/permcomchromatic @s 1 0.2 none", "/permcomblur @s 4 0.2 0.5 inout", "wait 40");
        assertEquals(4, feedback(out), out.toString());
        assertEquals(50.0, mc.gameRenderer.fov);
        // FlashManager reports its colour as ARGB, so [255, 0, 0] becomes 0xFFFF0000.
        assertEquals(0xFFFF0000, FlashManager.getCurrentArgb());
        assertEquals(1f, ChromaticManager.getStrength());
        assertEquals(4f, BlurManager.getCalculatedIntensity());

        out = TestGame.run("/permcomfov @s reset 0.2 none", "/permcomflash @s reset 0.2", "/permcomchromatic @s reset 0.2 none",
            "/permcomblur @s reset 0.2 0.5 none", "wait 10");
        assertEquals(4, feedback(out), out.toString());
        assertFalse(FlashManager.isActive() || ChromaticManager.isActive() || BlurManager.isActive());
        assertEquals(70.0, mc.gameRenderer.fov);

        // Each command is out of bounds: blur 11 is over its maximum of 10, chromatic -1 and a
        // flash ramp of -1 are under 0, and a FOV of 0 is rejected.
        out = TestGame.run("/permcomblur @s 11 1 0.5 none", "/permcomchromatic @s -1 1 none", "/permcomfov @s 0 1 none",
            "/permcomflash @s [255, 0, 0] -1", "wait 2");
        // Brigadier echoes the failing input on a second line ending in <--[HERE]. Dropping those
        // lines leaves one message per command, in command order.
        assertEquals(List.of("[CHAT] Float must not be more than 10.0, found 11.0", "[CHAT] Float must not be less than 0.0, found -1.0",
            "[CHAT] FOV cannot be 0!", "[CHAT] Float must not be less than 0.0, found -1.0"),
            out.stream().filter(l -> !l.endsWith("<--[HERE]")).toList());
    }

    @Test
    void ctrlShiftJStopsEveryRunningEffect() {
        TestGame.start();
        Minecraft mc = Minecraft.getInstance();
        // A ramp time of 0 makes each permanent effect take hold at once.
        TestGame.run("/permcomshake @s 1 0 none", "/permcomtilt @s 10 0 none", "/permcomblur @s 3 0 0.5 none", "/permcomfov @s 40 0 none",
            "/permcomvolume @s 0.5 0 none", "/permcomvignette @s circular 0.5 [0, 0, 0] 0.5 0 none", "wait 3");
        // Shift+J and J on their own print nothing and stop nothing; only the Ctrl+Shift+J chord
        // below resets.
        assertEquals(List.of(), TestGame.run("key shift+j", "key j", "wait 2"));
        assertTrue(ShakeManager.isActive() && TiltManager.isActive() && BlurManager.isActive() && VignetteManager.isActive());

        // A single chat line confirms the reset, after which roll, FOV and gain are back at their
        // resting values.
        assertEquals(List.of("[CHAT] [AUC] Emergency reset: All LayerConfig permanent effects reset."), TestGame.run("key ctrl+shift+j", "wait 2"));
        assertFalse(ShakeManager.isActive() || TiltManager.isActive() || BlurManager.isActive() || VignetteManager.isActive());
        assertEquals(0f, mc.gameRenderer.getMainCamera().getRoll());
        assertEquals(70.0, mc.gameRenderer.fov);
        assertEquals(1f, AL10.alGetListenerf(AL10.AL_GAIN));
    }

    @Test
    void colourArgumentParticleTypeAndAttributeAliasesAreRegistered() {
        TestGame.start();
        // The colour argument type is registered under alls_useful_commands:color, the same entry
        // that ArgumentTypeInfos keeps for the class.
        assertSame(ArgumentTypeInfos.BY_CLASS.get(ColorArgumentType.class),
            BuiltInRegistries.COMMAND_ARGUMENT_TYPE.get(ResourceLocation.parse("alls_useful_commands:color")));
        assertSame(ModParticles.MASTER_PARTICLE.get(), BuiltInRegistries.PARTICLE_TYPE.get(ResourceLocation.parse("alls_useful_commands:masterparticle")));
        // The particle engine builds a MasterParticle from these options, which shows that the
        // particle type has a client-side provider.
        MasterParticleOptions options = new MasterParticleOptions(1, 2, Optional.empty(), Vec3.ZERO, Vec3.ZERO, 1, 1, 1, 0, 0, 0, 0, 1, 10, 0, "");
        assertInstanceOf(MasterParticle.class, Minecraft.getInstance().particleEngine.createParticle(options, 0, 0, 0, 0, 0, 0));
        // The vanilla attribute holders have to resolve to the registry entries under their plain
        // default-namespace ids.
        assertSame(Attributes.MAX_HEALTH.value(), BuiltInRegistries.ATTRIBUTE.get(ResourceLocation.withDefaultNamespace("max_health")));
        assertSame(Attributes.SWEEPING_DAMAGE_RATIO.value(), BuiltInRegistries.ATTRIBUTE.get(ResourceLocation.withDefaultNamespace("sweeping_damage_ratio")));

        // Only the bracketed triple is accepted: [1, 2] has too few values and 255,0,0 has no
        // bracket, so the first colour stays set. Its 128 becomes the 0x80 byte in 0xFFFF8000.
        List<String> out = TestGame.run("/permcomflash @s [255, 128, 0] 0", "/permcomflash @s [1, 2] 0", "/permcomflash @s 255,0,0 0", "wait 3");
        assertEquals(0xFFFF8000, FlashManager.getCurrentArgb());
        assertTrue(out.get(1).startsWith("[CHAT] Invalid color format!") && out.get(2).startsWith("[CHAT] Color must start with '['"), out.toString());
        // Resets the permanent flash so that it does not carry into later tests.
        TestGame.run("/permcomflash @s reset 0", "wait 2");
    }
}
