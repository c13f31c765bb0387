/*
 * Drives the test client through /fastplay and /faststop command lines, then inspects the OpenAL
 * sources the client holds: chat replies, playback state, gain over time and whether sources are
 * freed. syncTracks runs once before both tests. It seeds server storage with chime and theme,
 * lets the game run so the player can sync them, then adds extra.ogg only on the server so that
 * one track is missing on the player. Both tests share one game, so sources left by one test are
 * still visible to the other.
 */
package net.zalrivik.syncup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.openal.AL10;

import net.zalrivik.TestGame;

class FastPlayTest {

    @BeforeAll
    static void syncTracks() throws IOException {
        Tracks.reset("chime.ogg", "theme.ogg");
        TestGame.run("wait 10");
        Tracks.put(Tracks.SERVER, "extra.ogg", "chime.ogg");
    }

    @Test
    void fastplayPlaysSyncedTracksWithEasedGainAndRefusesMissingOnes() {
        // The four commands are a track the server lacks, one the player lacks, a positional play
        // whose max-volume zone 16 exceeds its distance 4, and theme at 0.8 with a start ease; the
        // expected chat shows only the last one plays.
        List<String> out = TestGame.run("/fastplay @a nope.ogg 1 1 0 none end none stereo",
            "/fastplay Dev extra.ogg 1 1 0 none end none stereo",
            "/fastplay @s chime.ogg 1 1 0 none 1 easing 0.5 0.5 0 0 0 4 16",
            "/fastplay @p theme.ogg 0.8 1 0 easing 2 0.5 end none stereo", "wait 10");
        assertEquals(List.of(
            "[CHAT] [FastPlay] Error: Track 'nope.ogg' does not exist on server! Use /syncup to upload it.",
            "[CHAT] [FastPlay] Cannot play 'extra.ogg': Missing on 1 player(s): Dev (run /syncup or /syncplayers)",
            "[CHAT] MaxVolumeZone (16.0) cannot be greater than distance (4.0)!",
            "[CHAT] [FastPlay] Playing: theme.ogg for 1 player(s)"), out);
        // This is the theme's source; the three refused commands are expected to open none.
        int source = sources().get(0);
        assertEquals(AL10.AL_PLAYING, AL10.alGetSourcei(source, AL10.AL_SOURCE_STATE));
        float early = AL10.alGetSourcef(source, AL10.AL_GAIN);
        TestGame.run("wait 20");
        float later = AL10.alGetSourcef(source, AL10.AL_GAIN);
        // Gain must still be rising between the two samples and stay below the 0.8 target, so the
        // start fade eases towards the volume instead of jumping to it.
        assertTrue(0 < early && early < later && later < 0.8f, early + " then " + later);

        // This time the zone 4 lies inside the distance 16, and ~ ~1 ~ places the sound relative
        // to the player, so the command is accepted.
        out = TestGame.run("/fastplay Dev chime.ogg 1 1 0 none 1 easing 0.5 0.5 ~ ~1 ~ 16 4", "wait 2");
        assertEquals(List.of("[CHAT] [FastPlay] Playing: chime.ogg for 1 player(s)"), out);
        assertEquals(2, sources().size());
        TestGame.run("wait 30");
        // Once the chime has ended its source is released, leaving only the theme's source.
        assertEquals(List.of(source), sources());
    }

    @Test
    void faststopFadesOutAndFreesTheSources() {
        TestGame.run("/fastplay @a theme.ogg 1 1 0 none end none stereo", "wait 4");
        // The highest-numbered source is taken as the one just opened for this theme.
        int source = sources().get(sources().size() - 1);
        List<String> out = TestGame.run("/faststop @a all 1 easing 0.5", "wait 10");
        assertEquals(List.of("[CHAT] [FastPlay] Stopped audio: all"), out);
        float gain = AL10.alGetSourcef(source, AL10.AL_GAIN);
        // Sampled mid-fade: the stop lowers the gain gradually rather than cutting it at once.
        assertTrue(0 < gain && gain < 1, "gain " + gain);
        TestGame.run("wait 20");
        // Every source is gone after the fade, including any left by the other test, because
        // faststop targeted all.
        assertEquals(List.of(), sources());
    }

    /** The OpenAL sources the client has open. */
    private static List<Integer> sources() {
        // Probes only ids 1 to 256 with alIsSource, so a source named outside that range is not
        // counted.
        return IntStream.rangeClosed(1, 256).filter(AL10::alIsSource).boxed().toList();
    }
}
