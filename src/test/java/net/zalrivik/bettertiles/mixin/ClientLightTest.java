/*
 * Tests the client-side helpers that the light and animation mixins call. The light tests create
 * tile block entities in the client level on the game thread and zero each one's neighbourChanges.
 * They then trigger a light change, a dirty section or a light packet, and read the counts, where
 * 1 means the entity was refreshed once. The animation tests bind a prediction handler through an
 * acknowledgement and swap the static client animation handler, checking the static fields of
 * LittleTilesClient and LittleTiles afterwards.
 */
package net.zalrivik.bettertiles.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.prediction.BlockStatePredictionHandler;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.zalrivik.TestGame;
import net.zalrivik.bettertiles.client.BetterTilesClientLight;
import net.zalrivik.bettertiles.client.LittleAnimationLevelClientBridge;
import team.creative.littletiles.LittleTiles;
import team.creative.littletiles.client.LittleTilesClient;
import team.creative.littletiles.client.level.BlockStatePredictionHandlerExtender;
import team.creative.littletiles.client.level.LittleAnimationHandlerClient;
import team.creative.littletiles.common.block.entity.BETiles;
import team.creative.littletiles.common.entity.animation.LittleAnimationEntity;
import team.creative.littletiles.common.entity.animation.LittleAnimationLevel;

/** What the light and animation mixins call on the client: the light refresh queue and the animation level bridge. */
class ClientLightTest {
    /**
     * Runs the task on the game's own executor and blocks until it finishes, so the client level
     * is read and changed on the thread that ticks it.
     */
    private static <T> T onGameThread(Supplier<T> task) {
        return CompletableFuture.supplyAsync(task, TestGame.start()::execute).join();
    }

    /** New tiles blocks in the client's level at the positions, with their refresh counts at 0. */
    private static List<BETiles> tiles(BlockPos... positions) {
        return onGameThread(() -> {
            List<BETiles> tiles = List.of(positions).stream().map(pos -> BETiles.getOrCreate(Minecraft.getInstance().level, pos)).toList();
            // Zeroes the counts so that the asserts measure only the refreshes caused by the test.
            tiles.forEach(be -> be.render.neighbourChanges = 0);
            return tiles;
        });
    }

    @Test
    void aLightChangeRefreshesTheTilesWithinTwentyTwoBlocksOnTheNextClientTick() {
        // The second tile is 21 blocks above the change, which is within 22. The third is 20
        // blocks off in x and 15 in z, which is 25 blocks in a straight line, so it is left alone.
        List<BETiles> tiles = tiles(new BlockPos(10, 64, 10), new BlockPos(10, 85, 10), new BlockPos(30, 64, 25));
        BetterTilesClientLight.notifyLightChange(Minecraft.getInstance().level, new BlockPos(10, 64, 10));
        // The refresh is queued and applied on a client tick, so the counts are read only after
        // two ticks.
        TestGame.run("wait 2");
        assertEquals(List.of(1, 1, 0), tiles.stream().map(be -> be.render.neighbourChanges).toList());
    }

    @Test
    void aDirtySectionRefreshesTilesOfTheNineChunksAroundItWithinOneSectionInHeight() {
        // Section (12, 4, 12) covers x 192-207, y 64-79 and z 192-207. The tile at (216, 95, 184)
        // is in a diagonal neighbour chunk, one section higher, and is refreshed. The tile at y 96
        // is two sections up and (232, 64, 200) is two chunks over, so neither is refreshed.
        List<BETiles> tiles = tiles(new BlockPos(200, 64, 200), new BlockPos(216, 95, 184), new BlockPos(200, 96, 200),
            new BlockPos(232, 64, 200));
        onGameThread(() -> {
            BetterTilesClientLight.onSectionDirty(12, 4, 12);
            // Marking the same section twice before the tick still yields a single refresh per
            // tile, as the count of 1 below shows.
            BetterTilesClientLight.onSectionDirty(12, 4, 12);
            return null;
        });
        TestGame.run("wait 2");
        assertEquals(List.of(1, 1, 0, 0), tiles.stream().map(be -> be.render.neighbourChanges).toList());
    }

    @Test
    void aLightPacketRefreshesTheNineChunksAroundItsChunkOnTheClientOnly() {
        // Chunk (-7, -7) spans blocks -112 to -97. x -84 lies in chunk -6, a neighbour, and x -68
        // lies in chunk -5, two chunks away.
        List<BETiles> tiles = tiles(new BlockPos(-100, 64, -100), new BlockPos(-84, 0, -100), new BlockPos(-68, 64, -100));
        onGameThread(() -> {
            // A packet for the server level changes nothing, otherwise the counts would reach 2.
            // The client call refreshes at once, since no ticks pass before the assert.
            BetterTilesClientLight.onLightPacket(TestGame.start().server.overworld(), -7, -7);
            BetterTilesClientLight.onLightPacket(Minecraft.getInstance().level, -7, -7);
            return null;
        });
        assertEquals(List.of(1, 1, 0), tiles.stream().map(be -> be.render.neighbourChanges).toList());
    }

    /** A prediction handler that can be bound to a level, recording the level bound while predictions end. */
    private static class Handler extends BlockStatePredictionHandler implements BlockStatePredictionHandlerExtender {
        /**
         * The level most recently given to setLevel, or null once it has been unbound.
         */
        Level level;
        /**
         * The level that was bound at the moment endPredictionsUpTo ran.
         */
        Level levelWhileEnding;
        int sequence;

        @Override
        public void setLevel(Level level) {
            this.level = level;
        }

        @Override
        public void endPredictionsUpTo(int sequence, ClientLevel level) {
            levelWhileEnding = this.level;
            this.sequence = sequence;
        }
    }

    @Test
    void anAcknowledgementEndsTheAnimationLevelsPredictionsWithTheLevelBoundMeanwhile() {
        Handler handler = new Handler();
        LittleAnimationLevel level = new LittleAnimationLevel(true, handler);
        // Acknowledging sequence 7 binds the animation level, ends predictions up to 7, and
        // unbinds it again, leaving level null.
        LittleAnimationLevelClientBridge.handleBlockChangedAckExtender(level, 7);
        assertSame(level, handler.levelWhileEnding);
        assertEquals(7, handler.sequence);
        assertNull(handler.level);
    }

    @Test
    void theClientAnimationHandlerIsReplacedOnlyForTheCurrentLevelAndFindsEntities() {
        TestGame.start();
        ClientLevel clientLevel = Minecraft.getInstance().level;
        LittleAnimationHandlerClient first = new LittleAnimationHandlerClient(), second = new LittleAnimationHandlerClient();
        // With no handler installed, the first call installs its handler even though it passes an
        // object that is not a level; the second call, made while a handler is installed, changes
        // nothing because its object is not the client's current level.
        LittleTilesClient.ANIMATION_HANDLER = null;
        LittleAnimationLevelClientBridge.setAnimationHandlerIfActive(first, new Object());
        LittleAnimationLevelClientBridge.setAnimationHandlerIfActive(second, new Object());
        assertSame(first, LittleTilesClient.ANIMATION_HANDLER);
        LittleAnimationLevelClientBridge.setAnimationHandlerIfActive(second, clientLevel);
        assertSame(second, LittleTilesClient.ANIMATION_HANDLER);

        LittleAnimationEntity cached = new LittleAnimationEntity(clientLevel), current = new LittleAnimationEntity(clientLevel);
        second.entities.add(cached);
        first.entities.add(current);
        // The lookup searches the static handler, which is second at this point.
        assertSame(cached, LittleAnimationLevelClientBridge.findAnimationEntityClient(cached.getUUID()));
        // Once first is registered for the client level, lookups go through it, and
        // getClientAnimationHandler also points the static field back at first.
        LittleTiles.ANIMATION_HANDLERS.handlers.put(clientLevel, first);
        assertSame(current, LittleAnimationLevelClientBridge.findAnimationEntityClient(current.getUUID()));
        assertSame(first, LittleAnimationLevelClientBridge.getClientAnimationHandler());
        assertSame(first, LittleTilesClient.ANIMATION_HANDLER);
        assertNull(LittleAnimationLevelClientBridge.findAnimationEntityClient(new LittleAnimationEntity(clientLevel).getUUID()));
    }
}
