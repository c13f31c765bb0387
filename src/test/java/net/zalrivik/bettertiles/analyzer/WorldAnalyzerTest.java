package net.zalrivik.bettertiles.analyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import java.util.stream.IntStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.zalrivik.TestGame;
import net.zalrivik.aup.block.AdvancedSpeakerBlockEntity;
import net.zalrivik.bettertiles.mixin.client.KeyboardHandlerMixin;

class WorldAnalyzerTest {
    @BeforeAll
    static void placeAnalyzer() {
        TestGame.run("place bettertiles:world_analyzer 3 0 0", "lua w = peripheral.find('world_analyzer')");
    }

    /** Reads client or world state on the game thread, between two ticks. */
    static <T> T onGame(Supplier<T> read) {
        CompletableFuture<T> result = new CompletableFuture<>();
        TestGame.start().execute(() -> result.complete(read.get()));
        return result.join();
    }

    static ResourceLocation layer(String id) {
        return ResourceLocation.fromNamespaceAndPath("bettertiles", "player_layer_" + id + "_" + Math.abs(id.hashCode()));
    }

    static NativeImage pixels(String layer) {
        return onGame(() -> ((DynamicTexture) Minecraft.getInstance().getTextureManager().getTexture(layer(layer))).getPixels());
    }

    static List<ResourceLocation> hudBlits() {
        return onGame(() -> Minecraft.getInstance().gameRenderer.hud.blits.stream().map(GuiGraphics.Blit::texture).toList());
    }

    @Test
    void scanAreaReadsBlocksWithStateAndDataAndSetAreaPlacesThem() {
        TestGame.run("place aup:advanced_speaker 5 0 0");
        List<String> out = TestGame.run("lua local t = w.scanArea(5, 0, 0) return t.id, t.blockentity.id, t.blockentity.SpeakerBlockRad",
            "lua local t = w.scanArea(3, 0, 0, 5, 0, 0) return #t, t[2].id, t['5,0,0'].id, t['3 0 0'].blockentity.id",
            "lua local t = w.scanArea(5, 0, 0) t.x = 7 t.blockentity.SpeakerBlockRad = 9"
                + " w.setArea({t, {x = 8, y = 0, z = 0, id = 'minecraft:red_candle', blockstate = {lit = true}}})",
            "lua local c = w.scanArea(8, 0, 0) return c.id, c.blockstate.lit",
            "lua return w.scanArea(0, 0, 0, 40, 40, 40)",
            "lua return w.getConPCsCords()",
            "place wireless_output4 10 0 0 channel=door",
            "lua local t = w.scanArea(10, 0, 0) return t.id, t.blockentity.id, t.blockentity.structures['0'].structure.channel");
        assertEquals(List.of("aup:advanced_speaker", "aup:advanced_speaker", "8",
            "3", "minecraft:air", "aup:advanced_speaker", "bettertiles:world_analyzer",
            "minecraft:red_candle", "true",
            "lua error: Scan volume exceeds maximum allowed limit (65536 blocks)",
            "{x = 0, y = 0, z = 0}",
            "littletiles:tiles", "littletiles:tiles", "door"), out);
        assertEquals(9, onGame(() -> ((AdvancedSpeakerBlockEntity) TestGame.start().server.overworld().getBlockEntity(new BlockPos(7, 0, 0))).getBlockRad()));
    }

    @Test
    void playerLayersReachTheClientWithTheirPixelsAndDrawAtTheirStageUntilRemoved() {
        List<String> out = TestGame.run("lua m = w.linkPlayerMonitor('Dev') a = m.addLayer('hud') b = m.addLayer('back')"
            + " a.fillRect(0, 0, 2, 2, '0xFFFF0000') a.drawPixel(2, 0, {0, 0, 255, 128}) a.flush() b.setPosition(5, 0) b.setCursorPos(1, 2) b.write('hi')",
            "wait 2", "lua return #m.listLayers(), m.getLayer('hud').getPosition()", "lua return b.getCursorPos()");
        assertEquals(List.of("2", "7", "0", "3", "2"), out);
        NativeImage text = pixels("back");
        assertTrue(IntStream.range(0, 12 * 9).anyMatch(i -> text.getPixelRGBA(i % 12, 9 + i / 12) != 0), "'hi' drawn in the second text row");
        TestGame.run("lua b.setCursorPos(1, 2) b.clearLine()", "wait 2");
        NativeImage cleared = pixels("back");
        assertTrue(IntStream.range(0, 12 * 27).allMatch(i -> cleared.getPixelRGBA(i % 12, i / 12) == 0), "clearLine takes 'hi' off");
        NativeImage pixels = pixels("hud");
        assertEquals(List.of(0xFF0000FF, 0xFF0000FF, 0x80FF0000, 0), List.of(pixels.getPixelRGBA(0, 0), pixels.getPixelRGBA(1, 1),
            pixels.getPixelRGBA(2, 0), pixels.getPixelRGBA(3, 0)));
        assertEquals(List.of(layer("back"), layer("hud")), hudBlits(), "stage 5 before the HUD, stage 7 after it");

        TestGame.run("lua b.setPosition(6, 1) a.setVisible(false)", "wait 2");
        assertEquals(List.of(layer("back")), hudBlits());
        TestGame.run("lua a.freeze(true) a.setVisible(true) a.freeze(false)", "wait 2");
        assertEquals(List.of(layer("back"), layer("hud")), hudBlits(), "shown again when unfrozen");
        TestGame.run("lua a.setVisible(false)", "wait 2");
        assertEquals(List.of("480", "270", "8", "4"), TestGame.run("lua a.setResolution('gui') return a.getResolution()",
            "lua a.setResolution('custom', 8, 4) return a.getResolution()"), "gui: the size the client reported");

        TestGame.run("lua m.removeLayer('back')", "wait 2");
        assertEquals(List.of(), hudBlits());
        assertNull(onGame(() -> Minecraft.getInstance().getTextureManager().getTexture(layer("back"))));
        assertEquals(List.of("nil", "Player 'Nobody' not found or offline", "player_screen", "player_screen"),
            TestGame.run("lua return w.linkPlayerMonitor('Nobody')", "lua return peripheral.getType(w.getPlayerScreen('@a'))",
                "lua return peripheral.getType(w.getPlayerScreen('@p'))"));
    }

    @Test
    void mouseUnlockFreesTheClientCursorQueuesTheLockEventAndCursorPositionFollows() {
        // The calls run on the main thread, so the client's lock event may come before or after their results.
        List<String> out = TestGame.run("lua return w.setMouseUnlocked('Dev', true)", "wait 3");
        assertTrue(out.remove("event: player_mouse_lock Dev true"), out.toString());
        assertEquals(List.of("true"), out);
        assertFalse(onGame(() -> Minecraft.getInstance().mouseHandler.isMouseGrabbed()));
        // A drawn layer makes the client report its window (960x540, GUI 480x270).
        TestGame.run("lua w.getPlayerScreen('Dev').addLayer('size')", "mouse 480 270", "wait 3", "lua w.getPlayerScreen('Dev').removeLayer('size')");
        assertEquals(List.of("true", "true", "240", "135", "480", "270", "50", "25"),
            TestGame.run("lua return w.isMouseUnlocked('Dev'), w.isMouseUnlockedGlobally('Dev')", "lua return w.getCursorPos('Dev')",
                "lua return w.getCursorPos('Dev', 'native')", "lua return w.getCursorPos('Dev', 'custom', 100, 50)"));

        // Targets: @p, @a (either case, trimmed) or a player's name (any case).
        out = TestGame.run("lua return w.setMouseUnlocked(' @P ', false), w.setMouseUnlocked('@A', false), w.setMouseUnlocked('Nobody', true),"
            + " w.isMouseUnlocked('dev')", "wait 3");
        assertTrue(out.remove("event: player_mouse_lock Dev false"), out.toString());
        assertEquals(List.of("true", "true", "false", "false"), out);
        assertTrue(onGame(() -> Minecraft.getInstance().mouseHandler.isMouseGrabbed()));
    }

    @Test
    void listenedKeyQueuesPlayerInputBlockCancelsItAndSimulatePressesOnTheClient() throws ReflectiveOperationException {
        // The stand-in weaves no mixins: KeyboardHandlerMixin's hook is run on each key event, as keyPress runs it in the game.
        Method hook = KeyboardHandlerMixin.class.getDeclaredMethod("bettertiles$interceptKeyPress", long.class, int.class, int.class,
            int.class, int.class, CallbackInfo.class);
        hook.setAccessible(true);
        List<Integer> passed = new CopyOnWriteArrayList<>(), cancelled = new CopyOnWriteArrayList<>();
        NeoForge.EVENT_BUS.addListener(InputEvent.Key.class, e -> {
            CallbackInfo ci = new CallbackInfo("keyPress", true);
            try {
                hook.invoke(new KeyboardHandlerMixin(), 0L, e.getKey(), 0, e.getAction(), e.getModifiers(), ci);
            } catch (ReflectiveOperationException x) {
                throw new IllegalStateException(x);
            }
            (ci.isCancelled() ? cancelled : passed).add(e.getKey());
        });
        TestGame.run("lua return w.listen('Dev', 'inputs', 'key.keyboard.j, key.mouse.left', true), w.block('@a', 'inputs', 'key.keyboard.j', true)",
            "wait 2");
        List<String> out = TestGame.run("key j", "lua local e, f = {os.pullEvent('player_input')}, {os.pullEvent('player_input')} return e[2], e[4], e[5], f[5]");
        assertEquals(List.of("Dev", "key.keyboard.j", "true", "false"), out.stream().filter(l -> !l.startsWith("event:")).toList());
        assertTrue(out.contains("event: player_input Dev inputs key.keyboard.j true"), out.toString());
        assertEquals(List.of((int) 'J', (int) 'J'), cancelled);

        TestGame.run("lua return w.simulate('Dev', 'inputs', 'key.keyboard.j', true), w.simulate('Dev', 'actions', 'key.use', true)", "wait 2");
        assertEquals(List.of((int) 'J'), passed, "simulated: neither blocked nor reported");
        assertTrue(onGame(() -> Minecraft.getInstance().options.keyUse.isDown()));
        TestGame.run("lua w.simulate('Dev', 'actions', 'key.use', false)", "wait 2");
        assertFalse(onGame(() -> Minecraft.getInstance().options.keyUse.isDown()));

        assertEquals(List.of("false", "lua error: 'mouse.scroll' cannot be combined with other inputs via comma"),
            TestGame.run("lua return w.listen('Nobody', 'inputs', 'key.keyboard.j', true)", "lua w.simulate('Dev', 'inputs', 'mouse.scroll, key.keyboard.j', 1)"));
    }
}
