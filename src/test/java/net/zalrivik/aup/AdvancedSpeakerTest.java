package net.zalrivik.aup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.openal.AL10;

import net.minecraft.client.Minecraft;
import net.zalrivik.TestGame;
import net.zalrivik.aup.client.audio.AdvancedSoundInstance;

class AdvancedSpeakerTest {

    /** Server storage holds chime.ogg (1 s) and theme.ogg (4 s) before the game starts, so login syncs them. */
    @BeforeAll
    static void placeSpeaker() throws IOException {
        Path tracks = Files.createDirectories(Path.of("saves", "world", "syncup", "tracks"));
        try (Stream<Path> old = Files.list(tracks)) {
            for (Path p : old.toList()) Files.delete(p);
        }
        for (String track : List.of("chime.ogg", "theme.ogg")) {
            try (InputStream in = AdvancedSpeakerTest.class.getResourceAsStream("/syncup/" + track)) {
                Files.write(tracks.resolve(track), in.readAllBytes());
            }
        }
        TestGame.run("wait 10", "place aup:advanced_speaker 2 0 0");
    }

    @BeforeEach
    void stopAndReset() {
        lua("s.stop() s.setBlockRad(8) s.setMaxVolZone(3) s.setVolume(1) s.setPitch(1)");
        TestGame.run("wait 2");
    }

    @Test
    void placedSpeakerIsAnAdvancedSpeakerPeripheral() {
        assertEquals(List.of("advanced_speaker_0", "advanced_speaker"),
            TestGame.run("lua return peripheral.getNames()[1], peripheral.getType(peripheral.find('advanced_speaker'))"));
    }

    @Test
    void playTrackPlaysOggThroughOpenAlAndSoundIdsThroughTheSoundManager() {
        assertEquals(List.of("true", "true"), lua("return s.playTrack('theme.ogg', {blockRad = 10, volume = 0.5, pitch = 1, "
            + "maxVolZone = 2, startSeconds = 1, endSeconds = 'end', fadeIn = 0.5, fadeOut = 0.5, loop = false}), "
            + "s.playTrack('minecraft:block.note_block.harp', 10, 0.5, 1.5, 2)"));
        TestGame.run("wait 10");
        assertEquals(AL10.AL_PLAYING, AL10.alGetSourcei(sources().get(0), AL10.AL_SOURCE_STATE));
        assertEquals("minecraft:block.note_block.harp", sound().getLocation().toString());
        assertEquals(1.5f, sound().getPitch());

        assertEquals(List.of("lua error: Sound ID cannot be empty!",
            "lua error: Track 'nope.ogg' does not exist on server storage! (Upload via /syncup)"),
            TestGame.run("lua peripheral.find('advanced_speaker').playTrack(' ')", "lua peripheral.find('advanced_speaker').playTrack('nope.ogg')"));
    }

    @Test
    void stopPauseAndResumeReachThePlayingTracks() {
        lua("s.playTrack('theme.ogg', {loop = true}) s.playTrack('minecraft:music.game')");
        TestGame.run("wait 10");
        int source = sources().get(0);
        lua("s.pause()");
        TestGame.run("wait 1");
        assertEquals(AL10.AL_PAUSED, AL10.alGetSourcei(source, AL10.AL_SOURCE_STATE));
        assertTrue(sound().isPaused());

        lua("s.resume('THEME.ogg')");
        TestGame.run("wait 1");
        assertEquals(AL10.AL_PLAYING, AL10.alGetSourcei(source, AL10.AL_SOURCE_STATE));
        assertTrue(sound().isPaused());

        assertEquals(List.of("true", "false"), lua("return s.stop('minecraft:music.game', 1), s.stop('other')"));
        TestGame.run("wait 2");
        assertEquals(List.of(true, false), List.of(sources().contains(source), soundPlaying()));
        lua("s.stop(0.5, 'theme.ogg')");
        TestGame.run("wait 4");
        float gain = AL10.alGetSourcef(source, AL10.AL_GAIN);
        assertTrue(0 < gain && gain < 1, "gain " + gain);
        TestGame.run("wait 10");
        assertEquals(List.of(), sources());

        lua("s.playTrack('minecraft:music.game')");
        assertEquals(List.of("true", "false"), lua("return s.stop{track = 'minecraft:music.game', fadeOut = 0}, s.isPlaying()"));
        TestGame.run("wait 1");
        assertEquals(false, soundPlaying());

        // Started with a blockRad wider than the stored 8: the stop reaches a player 41.5 blocks away.
        lua("s.playTrack('theme.ogg', {blockRad = 20, loop = true})");
        TestGame.run("wait 10");
        TestGame.start().serverPlayer.setPos(44, 0, 0);
        lua("s.stop()");
        TestGame.run("wait 3");
        TestGame.start().serverPlayer.setPos(0, 0, 0);
        assertEquals(List.of(), sources());
    }

    @Test
    void queriesAnswerFromWhatPlaysAndWhatIsStored() {
        assertEquals(List.of("false", "{\"chime.ogg\", \"theme.ogg\"}", "1", "4", "0"), lua("return s.isPlaying(), "
            + "s.getAvailableTracks(), s.getTrackDuration('chime.ogg'), s.getTrackDuration('theme.ogg'), s.getTrackDuration('nope.ogg')"));
        lua("s.playTrack('theme.ogg', {volume = 0.5, pitch = 2}) s.playTrack('minecraft:music.game', {loop = true}) s.pause('minecraft:music.game')");
        // playTrack runs on the game thread, so the lua line itself takes a tick or two.
        TestGame.run("wait 14");
        assertEquals(List.of("true", "true", "false", "2", "theme.ogg 0.5 2 false false", "true", "minecraft:music.game true true 0"),
            lua("local a, b = table.unpack(s.getPlayingTracks()) return s.isPlaying(), s.isPaused(), s.isPaused('theme.ogg'), "
                + "#s.getPlayingTracks(), table.concat({a.track, a.volume, a.pitch, tostring(a.loop), tostring(a.isPaused)}, ' '), "
                + "a.elapsed > 0.5 and a.elapsed < 1.5, table.concat({b.track, tostring(b.loop), tostring(b.isPaused), b.elapsed}, ' ')"));
    }

    @Test
    void settersKeepTheirValuesAndPushThemToPlayingTracks() {
        lua("s.playTrack('theme.ogg', {loop = true}) s.playTrack('minecraft:music.game')");
        TestGame.run("wait 10");
        assertEquals(List.of("20", "5", "0.25", "1.5"),
            lua("s.setBlockRad(20) s.setMaxVolZone(5) s.setVolume(0.25) s.setPitch(1.5) return s.getBlockRad(), s.getMaxVolZone(), s.getVolume(), s.getPitch()"));
        TestGame.run("wait 2");
        int source = sources().get(0);
        assertEquals(1.5f, AL10.alGetSourcef(source, AL10.AL_PITCH));
        assertEquals(0.25f, AL10.alGetSourcef(source, AL10.AL_GAIN), 1e-5);
        assertEquals(List.of(1.5f, 0.25f), List.of(sound().getPitch(), sound().getVolume()));
    }

    @Test
    void finishedTrackQueuesAnEventWithTheSpeakerNameAndSoundId() {
        assertEquals(List.of("event: aup_track_finished advanced_speaker_0 chime.ogg", "aup_track_finished", "advanced_speaker_0", "chime.ogg"),
            lua("s.playTrack('chime.ogg') return os.pullEvent('aup_track_finished')"));
    }

    @Test
    void playTrackChecksItsArgumentsAgainstEachOtherAndTheTrack() {
        assertEquals(List.of(
            "lua error: maxVolZone (5) cannot be greater than blockRad (4)!",
            "lua error: pitch must be greater than 0!",
            "lua error: startSeconds (2.0) cannot be greater than track duration (1.0s)!",
            "lua error: startSeconds (0.5) must be less than endSeconds (0.5)!",
            "lua error: Invalid sound ID format: Bad Id",
            "lua error: maxVolZone (9) cannot be greater than blockRad (8)!"), TestGame.run(
            "lua peripheral.find('advanced_speaker').playTrack('minecraft:music.game', 4, 1, 1, 5)",
            "lua peripheral.find('advanced_speaker').playTrack('minecraft:music.game', {pitch = 0})",
            "lua peripheral.find('advanced_speaker').playTrack('chime.ogg', {startSeconds = 2})",
            "lua peripheral.find('advanced_speaker').playTrack('chime.ogg', {startSeconds = 0.5, endSeconds = 0.5})",
            "lua peripheral.find('advanced_speaker').playTrack('Bad Id')",
            "lua peripheral.find('advanced_speaker').setMaxVolZone(9)"));
    }

    @Test
    void tableOptionsOfAnotherTypeKeepTheStoredSettings() {
        assertEquals(List.of("1 2 false"), lua("s.playTrack('minecraft:music.game', {volume = 'loud', pitch = 2, loop = 'yes'}) "
            + "local t = s.getPlayingTracks()[1] return table.concat({t.volume, t.pitch, tostring(t.loop)}, ' ')"));
    }

    private static List<String> lua(String code) {
        return TestGame.run("lua local s = peripheral.find('advanced_speaker') " + code);
    }

    /** The OpenAL sources the client has open. */
    private static List<Integer> sources() {
        return IntStream.rangeClosed(1, 256).filter(AL10::alIsSource).boxed().toList();
    }

    /** The one speaker sound the game's sound manager plays. */
    private static AdvancedSoundInstance sound() {
        return (AdvancedSoundInstance) Minecraft.getInstance().getSoundManager().getPlayingSounds().get(0);
    }

    private static boolean soundPlaying() {
        return !Minecraft.getInstance().getSoundManager().getPlayingSounds().isEmpty();
    }
}
