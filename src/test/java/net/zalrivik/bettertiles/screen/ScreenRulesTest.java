/*
 * Checks the virtual monitor and screen rules: terminal calls painting the 128x128 RGBA pixel
 * buffer, touches mapped to pixels as the viewer sees them, touches and channel edits dropped
 * beyond the range, and a save/load round trip. Screens are built and found through the screen,
 * screenAt and server helpers of ScreenTest. Touches are made by a player holding use while
 * looking at a point.
 */
package net.zalrivik.bettertiles.screen;

import static net.zalrivik.bettertiles.screen.ScreenTest.screen;
import static net.zalrivik.bettertiles.screen.ScreenTest.screenAt;
import static net.zalrivik.bettertiles.screen.ScreenTest.server;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.zalrivik.TestGame;
import net.zalrivik.bettertiles.compat.cc.BetterTilesVirtualMonitor;
import net.zalrivik.bettertiles.structure.BetterTilesStructures;
import net.zalrivik.bettertiles.structure.screen.BetterTilesScreen;
import net.zalrivik.bettertiles.structure.screen.ScreenManager;
import team.creative.creativecore.common.util.math.base.Facing;

class ScreenRulesTest {
    /** Pixels of the 6x9 cell at column cx, row cy of a 128x128 monitor that are not black. */
    private static int lit(byte[] pixels, int cx, int cy) {
        int lit = 0;
        for (int y = cy * 9 + 1; y < cy * 9 + 8; y++) {
            for (int x = cx * 6 + 1; x < cx * 6 + 5; x++) if ((pixels[(y * 128 + x) * 4] | pixels[(y * 128 + x) * 4 + 1]) != 0) lit++;
        }
        return lit;
    }

    private static byte[] rgb(byte[] pixels, int x, int y) {
        // Each pixel takes 4 bytes in the order red, green, blue, alpha, row by row, 128 pixels to
        // a row.
        int i = (y * 128 + x) * 4;
        return new byte[] {pixels[i], pixels[i + 1], pixels[i + 2], pixels[i + 3]};
    }

    /** Holds use while looking at each point in turn, releasing it between them. */
    private static void touch(String... points) {
        for (String point : points) TestGame.run("hold air", "look " + point, "use down", "wait 2", "use up", "wait 2");
    }

    @Test
    void terminalTextBecomesPixelsOfItsCellsInThePaletteColours() {
        // X is written on row 2 and then scrolled up by one, so it lands in cell (0, 0), while
        // cells (0, 1) and (1, 0) stay blank. blit then writes two cells from column 3, row 3,
        // with backgrounds f and b.
        TestGame.run("place bettertiles:connector 6 0 0", "lua r = peripheral.find('BetterTilesConnector').linkMonitor('rules')",
            "lua r.setCursorPos(1, 2) r.write('X') r.scroll(1) r.setCursorPos(3, 3) r.blit('AB', '00', 'fb')");
        byte[] pixels = ((BetterTilesVirtualMonitor) ScreenManager.getMonitor("rules")).pixelBuffer;
        assertTrue(lit(pixels, 0, 0) > 0);
        assertEquals(0, lit(pixels, 0, 1) + lit(pixels, 1, 0));
        // Pixel (12, 18) is the top-left corner of cell (2, 2), the first blit cell, outside its
        // glyph, so it shows background f.
        assertArrayEquals(new byte[] {0, 0, 0, -1}, rgb(pixels, 12, 18));
        assertArrayEquals(new byte[] {0, 0x40, -1, -1}, rgb(pixels, 18, 18));

        // clear fills every pixel with the redefined background colour, as the two opposite
        // corners show.
        TestGame.run("lua r.setPaletteColor(16384, 0x123456) r.setBackgroundColor(16384) r.clear()");
        assertArrayEquals(new byte[] {0x12, 0x34, 0x56, -1}, rgb(pixels, 0, 0));
        assertArrayEquals(new byte[] {0x12, 0x34, 0x56, -1}, rgb(pixels, 127, 127));
    }

    @Test
    void aTouchMapsToThePixelAsTheViewerSeesTheScreen() {
        List<String> touches = new CopyOnWriteArrayList<>();
        screen("-1 0 3", "0.99 1.99 3", "map");
        ScreenManager.addTouchListener("map", e -> touches.add(e.type + " " + e.pixelX + " " + e.pixelY));
        // The world point (1, 2, 3) maps to pixel (0, 0) and (-1, 0, 3) to (127, 127), so x runs
        // mirrored from world x as the viewer faces the screen.
        touch("1 2 3", "-1 0 3");
        assertEquals(List.of("click 0 0", "up 0 0", "click 127 127", "up 127 127"), touches);
    }

    @Test
    void touchesAndChannelChangesFromBeyondTheRangeAreDropped() {
        List<String> touches = new CopyOnWriteArrayList<>();
        screen("-1 0 9", "0.99 1.99 9", "far");
        ScreenManager.addTouchListener("far", e -> touches.add(e.type));
        // A range of 5 drops the first touch; a range of 256 lets the second touch through; moving
        // the player to z 300 drops the third.
        ScreenManager.getScreens("far").forEach(s -> s.interactionRange = 5);
        touch("0 1 9");
        ScreenManager.getScreens("far").forEach(s -> s.interactionRange = 256);
        touch("0 1 9");
        TestGame.start().serverPlayer.setPos(0, 0, 300);
        touch("0 1 9");
        // The channel edit from 300 blocks away takes effect on the client's copy, as far2, while
        // the server keeps far.
        TestGame.run("hold bettertiles:display_tool", "use -1 0 9 shift", "wait 1", "type 2", "click Save", "wait 1");
        TestGame.start().serverPlayer.setPos(0, 0, 0);
        assertEquals(List.of("click", "up"), touches);
        assertEquals("far", screenAt(server(), -1, 0, 9).channel);
        assertEquals("far2", screenAt(Minecraft.getInstance().level, -1, 0, 9).channel);
    }

    @Test
    void savedScreenDataLoadsBackTheSame() {
        screen("-1 0 12", "0.99 1.99 12", "saved");
        BetterTilesScreen screen = screenAt(server(), -1, 0, 12);
        screen.setBrightness(7);
        // Setting a resolution marks it as custom, which the load must restore along with the
        // default range of 256 and the grid count of 16.
        screen.setResolution(4, 2);
        screen.pixelBuffer[5] = 9;
        BetterTilesScreen loaded = (BetterTilesScreen) BetterTilesStructures.SCREEN.createStructure(null);
        loaded.load(screen.save(null), null);
        assertEquals(List.of("saved", Facing.NORTH, 7, 4, 2, true, 256.0, 16), List.of(loaded.channel, loaded.facing, loaded.brightness,
            loaded.pixelWidth, loaded.pixelHeight, loaded.customResolution, loaded.interactionRange, loaded.getSavedGridCount()));
        assertArrayEquals(screen.pixelBuffer, loaded.pixelBuffer);
        // The surrounding box rebuilt from saved data must match the live one.
        assertEquals(screen.getSurroundingBox().getAABB().maxZ, loaded.buildSavedSurroundingBox().getAABB().maxZ);
    }
}
