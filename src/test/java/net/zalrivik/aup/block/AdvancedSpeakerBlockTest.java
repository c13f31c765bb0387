/*
 * Tests the advanced speaker block and its block entity: the facing chosen when it is placed, the
 * server tick that ends tracks and queues an event for attached computers, and the saving and
 * loading of settings and tracks through NBT. Two tests build a speaker in a ServerLevel owned by
 * the test instance and advance time only through tickTo, so game time is exactly what each step
 * asks for. The placement test runs script commands in the shared overworld instead.
 */
package net.zalrivik.aup.block;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import dan200.computercraft.api.peripheral.IComputerAccess;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.zalrivik.TestGame;
import net.zalrivik.aup.block.AdvancedSpeakerBlockEntity.ServerTrackRecord;
import net.zalrivik.aup.registry.ModBlocks;

class AdvancedSpeakerBlockTest {
    /**
     * Each test instance gets its own level on the shared test server, so tracks and block state
     * from one test never reach another.
     */
    private final ServerLevel level = new ServerLevel(TestGame.start().server);
    private final BlockPos pos = new BlockPos(0, 0, 0);

    /** A speaker in a level of its own, ticked only by the test. */
    private AdvancedSpeakerBlockEntity speaker() {
        // Flag 3 updates neighbours and sends the change to clients; the cast below expects this
        // block to create an AdvancedSpeakerBlockEntity at pos.
        level.setBlock(pos, ModBlocks.ADVANCED_SPEAKER.get().defaultBlockState(), 3);
        return (AdvancedSpeakerBlockEntity) level.getBlockEntity(pos);
    }

    @Test
    void placedSpeakerFacesBackTowardThePlayer() {
        // Placing against the up face must give a speaker facing down, and east must give west:
        // the facing is the opposite of the given direction.
        TestGame.run("place aup:advanced_speaker 0 5 0 up", "place aup:advanced_speaker 1 5 0 east");
        ServerLevel overworld = TestGame.start().server.overworld();
        assertEquals(List.of(Direction.DOWN, Direction.WEST), List.of(overworld.getBlockState(new BlockPos(0, 5, 0)).getValue(AdvancedSpeakerBlock.FACING),
            overworld.getBlockState(new BlockPos(1, 5, 0)).getValue(AdvancedSpeakerBlock.FACING)));
    }

    @Test
    void serverTickFinishesTracksAfterTheirDurationAtTheirPitchPlusTheirPauses() {
        AdvancedSpeakerBlockEntity speaker = speaker();
        List<Object> finished = new ArrayList<>();
        // The computer records the second event argument, which the assertions expect to be the
        // sound id of the track that finished.
        speaker.getPeripheral().attach(new IComputerAccess() {
            public int getID() { return 0; }
            public String getAttachmentName() { return "speaker"; }
            public void queueEvent(String event, Object... arguments) { finished.add(arguments[1]); }
        });
        // Arguments after the id are sound, volume, pitch, start tick, start and end seconds, loop
        // and duration; one second at pitch 1 is 20 ticks.
        speaker.addTrack(new ServerTrackRecord(UUID.randomUUID(), "slow.ogg", 1, 1, 0, 0, 1, false, 1));
        // Pitch 2 halves the length, so fast.ogg finishes at tick 10, the first check.
        speaker.addTrack(new ServerTrackRecord(UUID.randomUUID(), "fast.ogg", 1, 2, 0, 0, 1, false, 1));
        speaker.addTrack(new ServerTrackRecord(UUID.randomUUID(), "loop.ogg", 1, 1, 0, 0, 1, true, 0.1f));

        // slow.ogg is paused at tick 5 and resumed at tick 30, so its 20 ticks end at 20 + 25 =
        // 45; the checks at 44 and 45 pin that down.
        tickTo(5);
        // The upper-case name still pauses slow.ogg, so tracks are matched by sound name without
        // regard to case.
        speaker.setTracksPaused("SLOW.ogg", true);
        tickTo(10);
        assertEquals(List.of("fast.ogg"), finished);
        tickTo(30);
        speaker.setTracksPaused("slow.ogg", false);
        tickTo(44);
        assertEquals(List.of("fast.ogg"), finished);
        tickTo(45);
        assertEquals(List.of("fast.ogg", "slow.ogg"), finished);
        // By tick 200 only the looping track is left: a looping track never finishes, however
        // short its duration.
        tickTo(200);
        assertEquals(List.of("loop.ogg"), speaker.getActiveTracks().values().stream().map(r -> r.soundId).toList());
    }

    @Test
    void settingsAndTracksSurviveSavingAndLoading() {
        AdvancedSpeakerBlockEntity speaker = speaker();
        speaker.setBlockRad(12);
        speaker.setVolume(0.5);
        speaker.setPitch(1.25);
        speaker.setMaxVolZone(4);
        ServerTrackRecord record = new ServerTrackRecord(UUID.randomUUID(), "chime.ogg", 0.5f, 1.25f, 100, 0.5f, 1, true, 0.5f);
        record.isPaused = true;
        speaker.addTrack(record);
        CompoundTag tag = new CompoundTag();
        speaker.saveAdditional(tag, null);
        // An empty compound added to the saved track list must be skipped on load, which the final
        // size check of one confirms.
        tag.getList("ActiveTracks", Tag.TAG_COMPOUND).add(new CompoundTag());

        // A fresh entity outside any level loads the tag, so only what saveAdditional wrote can
        // carry over.
        AdvancedSpeakerBlockEntity loaded = new AdvancedSpeakerBlockEntity(pos, speaker.getBlockState());
        loaded.loadAdditional(tag, null);
        assertEquals(List.of(12, 0.5, 1.25, 4), List.of(loaded.getBlockRad(), loaded.getVolume(), loaded.getPitch(), loaded.getMaxVolZone()));
        ServerTrackRecord back = loaded.getActiveTracks().get(record.trackId);
        // finishTick must equal the original's, so the finish time of a paused track survives the
        // round trip unchanged.
        assertEquals(List.of("chime.ogg", 0.5f, 1.25f, 100L, 0.5f, 1f, true, 0.5f, true, record.finishTick),
            List.of(back.soundId, back.volume, back.pitch, back.startTick, back.startSeconds, back.endSeconds, back.loop, back.duration, back.isPaused, back.finishTick));
        assertEquals(1, loaded.getActiveTracks().size());
    }

    /**
     * Ticks the test level until its game time reaches gameTime; if it is already there or past,
     * no tick runs.
     */
    private void tickTo(long gameTime) {
        while (level.getGameTime() < gameTime) level.tick();
    }
}
