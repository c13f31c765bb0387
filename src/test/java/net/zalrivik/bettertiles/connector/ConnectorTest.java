/*
 * Drives a running game through TestGame against one connector peripheral, which is placed once
 * before all tests and bound to the Lua global c. Each lua call returns the lines the computer
 * printed: any bettertiles_signal events come first as "event: ..." lines, then each returned
 * value as a string, and errors come back as one "lua error: ..." line. The tests cover setting,
 * reading and resetting channel values, pin indexing, texture size and pixel lookups from mod
 * assets, from an unpacked resource pack and from a client resource provider, and delivery of
 * signal events to a second computer attached to the same peripheral.
 */
package net.zalrivik.bettertiles.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import dan200.computercraft.core.computer.StandInComputer;
import net.minecraft.core.BlockPos;
import net.zalrivik.TestGame;
import net.zalrivik.bettertiles.block.entity.BetterTilesConnectorBlockEntity;
import net.zalrivik.bettertiles.compat.cc.BetterTilesPeripheral;
import net.zalrivik.bettertiles.compat.cc.BetterTilesTextureAPI;
import net.zalrivik.bettertiles.signal.WirelessSignalManager;
import team.creative.littletiles.common.block.entity.BETiles;
import team.creative.littletiles.common.structure.signal.component.ISignalStructureBase;

class ConnectorTest {
    private static final String SWATCH = "'bettertiles:textures/swatch'";

    /** A fresh world with a connector, which the computer attaches at its first chunk as c. */
    @BeforeAll
    static void placeConnector() throws IOException {
        // Removes the saved wireless data before the world loads, so the expected events and
        // values are not disturbed by channel state from an earlier run.
        Files.deleteIfExists(Path.of("saves", "world", "data", "bettertiles_wireless.dat"));
        // The global c stays set in the computer across later TestGame.run calls, so every test
        // below can use it without looking the peripheral up again.
        TestGame.run("place bettertiles:connector 20 64 0", "lua c = peripheral.find('BetterTilesConnector')");
    }

    private static List<String> lua(String code) {
        return TestGame.run("lua " + code);
    }

    @Test
    void channelsAreSetReadListedAndResetAndInputsFollow() {
        // Places a wireless input listening on channel gate next to the connector and gives it two
        // ticks to load before the channel is set.
        TestGame.run("place wireless_input4 21 64 0 channel=gate", "wait 2");
        // Decimal 10 on a 4-bit channel is binary 1010; the loop skips any signal event for
        // another name and returns the type, name and bits of the first event for gate.
        assertEquals(List.of("event: bettertiles_signal channel4 gate 1010", "channel4", "gate", "1010"),
            lua("c.set('channel4', 'gate', 'decimal', 10) local _, t, n, b"
                + " repeat _, t, n, b = os.pullEvent('bettertiles_signal') until n == 'gate' return t, n, b"));
        // After two more ticks the input block's structure state, written as 4 bits, must read
        // 1010, which shows that the placed input follows the value the computer set.
        TestGame.run("wait 2");
        BETiles tiles = (BETiles) TestGame.start().server.overworld().getBlockEntity(new BlockPos(21, 64, 0));
        ISignalStructureBase input = (ISignalStructureBase) tiles.loadedStructures().get(0);
        assertEquals("1010", WirelessSignalManager.toBinaryString(4, input.getState()));

        // Although setPin is given '4channel', the event names channel4. Setting pin 3 turns 1010
        // into 1011, so pin 3 is the rightmost bit; that makes decimal 11, list returns gate, and
        // hasOverride is true.
        assertEquals(List.of("event: bettertiles_signal channel4 gate 1011", "1011", "true", "11", "gate", "true"),
            lua("c.setPin('4channel', 'gate', 3, 1) return c.get('channel4', 'gate', 'binary'), c.getPin('channel4', 'gate', 3),"
                + " c.getInfo('channel4', 'gate').decimal, c.list('channel4')[1], c.hasOverride('channel4', 'gate')"));
        // Reset sends one more event carrying all zeros and clears the override; the strdecimal
        // format returns the number as the string "0".
        assertEquals(List.of("event: bettertiles_signal channel4 gate 0000", "false", "0"),
            lua("c.reset('channel4', 'gate') return c.hasOverride('channel4', 'gate'), c.get('channel4', 'gate', 'strdecimal')"));
        assertEquals(List.of("lua error: Unknown channel type 'channel8'. Allowed: channel1, channel4, channel16"),
            lua("c.set('channel8', 'gate', 'binary', '1')"));
        // The allowed range is 0 to 2^4 - 1 = 15, so 16 is refused.
        assertEquals(List.of("lua error: Value 16 out of range. Must be 0 to 15 for bandwidth 4"), lua("c.set('channel4', 'gate', 'decimal', 16)"));
    }

    @Test
    void texturesAreReadAsSizesAndPixels() throws IOException {
        // Pixels are addressed from 1: (1, 2) is the first pixel of the second row, and the hex
        // form has six digits with no alpha.
        assertEquals(List.of("3", "2", "336699"),
            lua("return texture.getWidth(" + SWATCH + "), texture.getHeight('bettertiles:textures/swatch.png'),"
                + " texture.getPixel(" + SWATCH + ", 1, 2, 'hex')"));
        // An unpacked pack under resourcepacks/ is read directly, and the texture path img/grid
        // needs no textures/ folder or .png suffix.
        Path png = Path.of("resourcepacks", "pack", "assets", "mytex", "img", "grid.png");
        Files.createDirectories(png.getParent());
        BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, 0xFF112233);
        ImageIO.write(image, "png", png.toFile());
        // The pixel that Java wrote at (0, 0) is read back at (1, 1) in Lua.
        assertEquals(List.of("4", "3", "112233"), lua("return texture.getWidth('mytex:img/grid'), texture.getHeight('mytex:img/grid'),"
            + " texture.getPixel('mytex:img/grid', 1, 1, 'hex')"), "from the unpacked pack in resourcepacks/");
        // The error names the path with .png appended.
        assertEquals(List.of("lua error: Texture not found: 'bettertiles:textures/none.png'"),
            lua("return texture.get('bettertiles:textures/none')"));
    }

    @Test
    void pinZeroIsTheFirstBitAndPinsBeyondTheBandwidthAreRefused() {
        // Each setPin sends its own event, pin 15 accepts the string '1', and pin 0 is the
        // leftmost bit. getPin returns "1" for the binary format, "0" for strlist, and false by
        // default.
        assertEquals(List.of("event: bettertiles_signal channel16 pins 1000000000000000",
            "event: bettertiles_signal channel16 pins 1000000000000001", "1", "0", "false"),
            lua("c.setPin('channel16', 'pins', 0, true) c.setPin('channel16', 'pins', 15, '1') return c.getPin('channel16', 'pins', 0, 'binary'),"
                + " c.getPin('channel16', 'pins', 1, 'strlist'), c.getPin('channel16', 'pins', 14)"));
        // Both an index above the top and a negative index are refused, using the same message
        // with the range 0 to 3.
        assertEquals(List.of("lua error: Pin index 4 out of bounds. Must be 0 to 3 for channel4"), lua("c.setPin('channel4', 'pins', 4, true)"));
        assertEquals(List.of("lua error: Pin index -1 out of bounds. Must be 0 to 3 for channel4"), lua("c.getPin('channel4', 'pins', -1)"));
    }

    @Test
    void pixelsAreGivenAsDecimalHexOrRgbAndTablesAreRowMajor() {
        // The decimal default gives 16711680 = 0xFF0000 for the first pixel. data is a flat list
        // in row-major order, so on this 3-wide texture data[4] is pixel (1, 2), whose blue byte
        // 0x99 is 153. The texture has only two rows, so pixels[3][1] is column 3, row 1.
        assertEquals(List.of("16711680", "0000FF", "128", "153", "255"),
            lua("local t = texture.get(" + SWATCH + ", 'rgb') return texture.getPixel(" + SWATCH + ", 1, 1), texture.getPixel(" + SWATCH
                + ", 3, 1, 'hex'), t.pixels[3][1].a, t.data[4].b, t.getPixel(2, 1).g"));
        assertEquals(List.of("lua error: Unknown texture format 'cmyk'. Allowed formats: 'decimal', 'hex', 'rgb'"),
            lua("texture.getPixel(" + SWATCH + ", 1, 1, 'cmyk')"));
    }

    @Test
    void aResourceFromTheClientComesBeforeTheClassPath() {
        // The provider is a static field that other tests also read, so the previous one is saved
        // here and put back in the finally block. The replacement serves swatch.png only for
        // textures/pack.png and returns null for any other path.
        var provider = BetterTilesTextureAPI.CLIENT_RESOURCE_PROVIDER;
        BetterTilesTextureAPI.CLIENT_RESOURCE_PROVIDER = loc ->
            loc.getPath().equals("textures/pack.png") ? getClass().getResourceAsStream("/assets/bettertiles/textures/swatch.png") : null;
        try {
            // A width of 3 is the swatch's width, so the client resource was used for a path that
            // has no file of its own.
            assertEquals(List.of("3"), lua("return texture.getWidth('bettertiles:textures/pack')"));
        } finally {
            BetterTilesTextureAPI.CLIENT_RESOURCE_PROVIDER = provider;
        }
    }

    @Test
    void signalEventsReachOnlyComputersAttachedToAConnector() {
        var block = (BetterTilesConnectorBlockEntity) TestGame.start().server.overworld().getBlockEntity(new BlockPos(20, 64, 0));
        var connector = (BetterTilesPeripheral) block.getOrCreatePeripheral();
        List<String> seen = new CopyOnWriteArrayList<>();
        // A second computer with id 1 that runs its tasks on the calling thread and records each
        // line it prints in seen.
        StandInComputer other = new StandInComputer(1, Runnable::run, seen::add);
        other.attach("connector", connector);
        // The {true} table in the boolean format sets the single bit to 1, and this event reaches
        // both computers.
        assertEquals(List.of("event: bettertiles_signal channel1 bell 1"), lua("c.set('channel1', 'bell', 'boolean', {true})"));
        other.detach("connector");
        // Once detached, the second computer no longer receives events, so seen below still holds
        // only the first one.
        assertEquals(List.of("event: bettertiles_signal channel1 bell 0"), lua("c.set('channel1', 'bell', 'strlist', '0')"));
        assertEquals(List.of("event: bettertiles_signal channel1 bell 1"), seen);
        other.shutdown();
    }
}
