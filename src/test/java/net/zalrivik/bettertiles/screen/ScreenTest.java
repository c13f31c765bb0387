/*
 * Exercises screens built from LittleTiles structures by scripting a running game through
 * TestGame.run, which takes command lines and returns the lines the game printed in response. A
 * screen is dragged out with the display tool and given a channel name in its GUI. Lua then
 * reaches it through a connector peripheral that links a monitor by channel. Drawing goes into a
 * pixel buffer shared by the screens on that channel and reaches the client texture on flush. The
 * helpers read placed structures from the server world and read what is shown from the client
 * texture manager.
 */
package net.zalrivik.bettertiles.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.zalrivik.TestGame;
import net.zalrivik.bettertiles.structure.screen.BetterTilesScreen;
import team.creative.creativecore.common.util.math.base.Facing;
import team.creative.littletiles.common.block.entity.BETiles;

class ScreenTest {
    /** Drags a screen with the display tool and names its channel in its GUI (shift-use on its first block). */
    static void screen(String from, String to, String channel) {
        // The shift-use on the first corner opens the screen GUI, and the one-step waits let the
        // GUI open and the save take effect before the caller reads any state.
        TestGame.run("hold bettertiles:display_tool", "drag " + from + " " + to, "use " + from + " shift", "wait 1", "type " + channel,
            "click Save", "wait 1");
    }

    static BetterTilesScreen screenAt(Level level, int x, int y, int z) {
        // Takes the first structure loaded in the block entity at that position, so the position
        // has to be a block that a screen occupies.
        return (BetterTilesScreen) ((BETiles) level.getBlockEntity(new BlockPos(x, y, z))).loadedStructures().get(0);
    }

    static Level server() {
        return TestGame.start().server.overworld();
    }

    /** What the client's texture of the channel holds (ABGR). */
    static NativeImage texture(String channel) {
        // The texture id joins the channel with the absolute value of its hash code, so each
        // channel name maps to its own client texture.
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("bettertiles", "screen_" + channel + "_" + Math.abs(channel.hashCode()));
        return ((DynamicTexture) Minecraft.getInstance().getTextureManager().getTexture(id)).getPixels();
    }

    @Test
    void displayToolDragPlacesAScreenFacingThePlayerWhoseGuiSavesChannelAndFacing() {
        // Dragging from -1 0 3 to 0.99 1.99 3.5 spans two blocks wide and two high. The box
        // asserted below is snapped to whole blocks in x and y, and in z it is 1/16 block thick,
        // from 3 to 3.0625.
        TestGame.run("hold bettertiles:display_tool", "drag -1 0 3 0.99 1.99 3.5");
        BetterTilesScreen screen = screenAt(server(), -1, 0, 3);
        assertEquals(Facing.NORTH, screen.facing);
        AABB box = screen.getSurroundingBox().getAABB();
        assertEquals(List.of(-1.0, 0.0, 3.0, 1.0, 2.0, 3.0625), List.of(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ));

        // The GUI is printed as lines, with the facing button indented under the title.
        List<String> gui = TestGame.run("use -1 0 3 shift", "wait 1");
        assertTrue(gui.contains("[SCREEN] BetterTiles Screen") && gui.stream().anyMatch(l -> l.startsWith("  [Face: NORTH]")), gui.toString());
        // Clicking the facing button switches NORTH to SOUTH, and Save then stores both that
        // facing and the typed channel.
        TestGame.run("type news", "click Face: NORTH", "click Save", "wait 1");
        assertEquals("news", screen.channel);
        assertEquals(Facing.SOUTH, screen.facing);

        List<String> configure = TestGame.run("configure", "wait 1", "click Cancel");
        assertTrue(configure.containsAll(List.of("[SCREEN] display_tool", "  \"[grid: 16]\" at 120,22")), configure.toString());
        // With an empty hand the shift-use still opens the screen GUI, so holding the display tool
        // is not required.
        assertTrue(TestGame.run("hold air", "use -1 0 3 shift", "wait 1", "key esc").contains("[SCREEN] BetterTiles Screen"));
    }

    @Test
    void luaDrawsOnTheChannelAndAfterFlushTheClientTextureOfBothScreensShowsIt() {
        // Both screens share the channel tv, so the Lua calls below act on the pair and
        // getScreenCount returns 2.
        screen("-1 0 6", "0.99 1.99 6", "tv");
        screen("2 0 6", "3.99 1.99 6", "tv");
        TestGame.run("place bettertiles:connector 5 0 0");
        List<String> out = TestGame.run("lua c = peripheral.find('BetterTilesConnector') m = c.linkMonitor('tv') m.setResolution(8, 4)"
            + " m.setBrightness(5) print(c.getScreenCount('tv'), m.getResolution()) local i = m.getInfo() print(i.facing, i.brightness)",
            "lua m.freeze(true) m.drawPixel(1, 1, 0xFF0000) m.fillRect(4, 0, 2, 2, '#00FF00')"
            + " m.drawPixels(0, 2, 2, 1, {0x0000FF, 'zz'}) m.drawPixels(6, 2, {r = 255, g = 0, b = 0}, 2, 2) m.drawPixel(8, 0, 1)", "wait 2");
        // The first line is the screen count followed by the 8 by 4 resolution, tab separated by
        // Lua print. The second line is the facing and brightness from getInfo.
        assertEquals(List.of("2\t8\t4", "NORTH\t5"), out.subList(0, 2));
        NativeImage texture = texture("tv");
        // freeze(true) holds the drawing back, so until flush the client texture still shows black
        // at (1, 1) although drawPixel wrote red there.
        assertEquals(0xFF000000, texture.getPixelRGBA(1, 1));

        TestGame.run("lua m.flush()", "wait 2");
        texture = texture("tv");
        // Pixels read back as ABGR, so the red 0xFF0000 drawn at (1, 1) reads as 0xFF0000FF, and
        // the blue 0x0000FF at (0, 2) reads as 0xFFFF0000.
        assertEquals(0xFF0000FF, texture.getPixelRGBA(1, 1));
        assertEquals(0xFF00FF00, texture.getPixelRGBA(5, 1));
        assertEquals(0xFFFF0000, texture.getPixelRGBA(0, 2));
        // The string 'zz', given as the second colour to drawPixels, leaves (1, 2) black.
        assertEquals(0xFF000000, texture.getPixelRGBA(1, 2));
        assertEquals(0xFF0000FF, texture.getPixelRGBA(7, 3), "drawPixels(x, y, colour table, width, height) fills");
        // (7, 0) is the last column of row 0. It lies outside both fillRect at x 4..5 and the
        // colour-table drawPixels at rows 2..3, so it stays black after drawPixel at x = 8, one
        // past the 8-wide resolution.
        assertEquals(0xFF000000, texture.getPixelRGBA(7, 0));
        Level client = Minecraft.getInstance().level;
        // Both client-side screens hold the very same buffer object, not two equal copies.
        assertSame(screenAt(client, -1, 0, 6).pixelBuffer, screenAt(client, 2, 0, 6).pixelBuffer);

        // Each Lua line runs on its own so that each error is reported. setBlockResolution is
        // refused because tv has two screens, and the monitor can't be used after unlinkMonitor.
        assertEquals(List.of("lua error: Colour out of range", "lua error: Expected number in range 0.5-5",
            "lua error: Multiple screens found on channel 'tv' (2 screens, expected exactly 1)", "lua error: Monitor has been unlinked."),
            TestGame.run("lua m.setTextColor(0)", "lua m.setTextScale(6)", "lua m.setBlockResolution(16)", "lua c.unlinkMonitor(m) m.write('x')"));
    }

    @Test
    void holdingUseOnAScreenSendsTouchesToTheComputer() {
        // One screen two blocks wide, from x = 10 to 12, and two blocks high, so a block
        // resolution of 32 gives 64 by 64 pixels.
        screen("10 0 3", "11.99 1.99 3", "touch");
        TestGame.run("place bettertiles:connector 6 0 0", "hold air");
        List<String> out = TestGame.run("lua t = peripheral.find('BetterTilesConnector').linkMonitor('touch') t.setBlockResolution(32)"
            + " print(t.getResolution()) local p = t.getWorldPos(0, 0) print(p.x, p.y, p.z)",
            "look 11 1 3", "use down", "wait 2", "look 11.5 1 3", "wait 2", "use up", "wait 2");
        // getWorldPos(0, 0) gives the centre of pixel 0, which sits 1/64 block in from the
        // screen's x = 12 and y = 2 edges. Pixel x therefore counts down from 12: looking at x =
        // 11 gives 32, and x = 11.5 gives 16. Each screen event is paired with a mouse event that
        // drops the channel name and puts the button first.
        assertEquals(List.of("64\t64", "11.984375\t1.984375\t3", "event: screen_click touch 32 31 1", "event: mouse_click 1 32 31",
            "event: screen_drag touch 16 31 1", "event: mouse_drag 1 16 31", "event: screen_up touch 16 31 1", "event: mouse_up 1 16 31"), out);

        // With forwarding turned off, only the screen_ events remain.
        out = TestGame.run("lua t.setForwardMouse(false)", "use down", "wait 2", "use up", "wait 2");
        assertEquals(List.of("event: screen_click touch 16 31 1", "event: screen_up touch 16 31 1"), out);
    }
}
