/*
 * Turns client-side light changes into render refreshes for LittleTiles block entities (BETiles)
 * and LittleTiles animation entities. Work arrives by three routes. notifyLightChange queues a
 * block position with a one-tick delay. onSectionDirty records a packed section key. onLightPacket
 * refreshes the 3x3 chunks around a light packet straight away. onClientTick drains both static
 * queues, each guarded by synchronizing on the collection itself, so it must be registered for the
 * post-tick event for queued work to run. Every route ends by calling onNeighbourChanged on
 * matching BETiles renders and refreshing animation entities near the area; onLightPacket and
 * processDirtySections catch and drop any Throwable.
 */
package net.zalrivik.bettertiles.client;

import it.unimi.dsi.fastutil.ints.IntIterator;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.zalrivik.bettertiles.api.ILightUpdatableAnimation;

import team.creative.littletiles.common.block.entity.BETiles;

/**
 * Client-side handling for light updates.
 * 
 * Strategy:
 * 1. Collect dirty sections and scheduled block changes and process
 *    them on the client tick.
 * 2. Trigger onNeighbourChanged() for BETiles near the affected
 *    sections.
 * 3. Trigger setBlocksDirty() around changed blocks and refresh
 *    nearby animation entities.
 */
@OnlyIn(Dist.CLIENT)
public class BetterTilesClientLight {
    /**
     * A block position waiting for a light update, plus the client ticks still to wait;
     * onClientTick decrements remainingTicks once per tick and fires the update when it reaches
     * zero or below.
     */
    private static class ScheduledLightUpdate {
        final BlockPos pos;
        int remainingTicks;

        ScheduledLightUpdate(BlockPos pos, int ticks) {
            this.pos = pos;
            this.remainingTicks = ticks;
        }
    }

    /**
     * FIFO of pending updates, accessed only while synchronized on itself; the same position
     * queued twice is kept twice and processed twice.
     */
    private static final Queue<ScheduledLightUpdate> SCHEDULED = new ArrayDeque<>();

    /**
     * Queues a light update for the given position, performed on the next client tick.
     */
    public static void notifyLightChange(Level level, net.minecraft.core.BlockPos pos) {
        synchronized (SCHEDULED) {
            // With a delay of 1, the next onClientTick decrements it to 0 and performs the update
            // in that same tick. The level argument is not stored, so the update runs against
            // whatever mc.level is at that moment.
            SCHEDULED.add(new ScheduledLightUpdate(pos, 1));
        }
    }

    /**
     * Invoked when a chunk light packet is received.
     *
     * Refreshes BETiles in the surrounding chunks
     * and nearby animation entities.
     */
    public static void onLightPacket(Level level, int chunkX, int chunkZ) {
        // Null and server-side levels are ignored.
        if (level == null || !level.isClientSide) return;

        try {
            // 1) Refresh the 3x3 chunks around the center chunk
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // Passing false means only chunks already present are visited; missing
                    // neighbours at the edge of the 3x3 are skipped.
                    LevelChunk lc = level.getChunkSource().getChunk(chunkX + dx, chunkZ + dz, false);
                    if (lc == null) continue;
                    Map<BlockPos, net.minecraft.world.level.block.entity.BlockEntity> map = lc.getBlockEntities();
                    if (map == null || map.isEmpty()) continue;
                    net.minecraft.world.level.block.entity.BlockEntity[] vals = null;
                    // Iteration runs over an array snapshot rather than the live map; if taking
                    // the snapshot throws, this chunk is skipped.
                    try { vals = map.values().toArray(new net.minecraft.world.level.block.entity.BlockEntity[0]); } catch (Throwable ignored) { vals = null; }
                    if (vals == null) continue;
                    for (net.minecraft.world.level.block.entity.BlockEntity be : vals) {
                        if (be instanceof BETiles betc) {
                            if (betc.isClient() && betc.render != null) {
                                betc.render.onNeighbourChanged();
                            }
                        }
                    }
                }
            }

            // 2) Refresh nearby animation entities
            int originX = chunkX << 4;
            int originZ = chunkZ << 4;
            refreshNearbyEntities(originX, originZ);
        } catch (Throwable ignored) {}
    }

    /**
     * Packed section coordinates awaiting the next tick; the set merges repeated reports of the
     * same section.
     */
    private static final LongSet DIRTY_SECTIONS = new LongOpenHashSet();

    /**
     * Takes section coordinates (block coordinates shifted right by 4), not block coordinates; the
     * refresh happens later in onClientTick.
     */
    public static void onSectionDirty(int sx, int sy, int sz) {
        long sec = SectionPos.asLong(sx, sy, sz);
        synchronized (DIRTY_SECTIONS) {
            DIRTY_SECTIONS.add(sec);
        }
    }

    public static void onClientTick(ClientTickEvent.Post event) {
        long[] toProcess = null;

        // 1) Process dirty sections
        synchronized (DIRTY_SECTIONS) {
            if (!DIRTY_SECTIONS.isEmpty()) {
                // The set is copied and cleared under the lock, so processing runs outside it and
                // sections reported meanwhile fall into the next tick's batch.
                toProcess = DIRTY_SECTIONS.toLongArray();
                DIRTY_SECTIONS.clear();
            }
        }

        if (toProcess != null && toProcess.length > 0) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level != null) {
                processDirtySections(mc.level, toProcess);
            }
        }

        // 2) Process scheduled block change updates once their delay has elapsed
        synchronized (SCHEDULED) {
            // This return ends the whole method; dirty sections were already handled above.
            if (SCHEDULED.isEmpty()) return;

            Minecraft mc = Minecraft.getInstance();
            // With no level loaded, pending updates are discarded rather than kept for a later
            // world.
            if (mc.level == null) {
                SCHEDULED.clear();
                return;
            }

            // The count is fixed before the loop, so updates re-added at the tail are not polled
            // again this tick; each one gets exactly one decrement per tick.
            int count = SCHEDULED.size();
            for (int i = 0; i < count; i++) {
                ScheduledLightUpdate update = SCHEDULED.poll();
                if (update == null) break;

                update.remainingTicks--;
                if (update.remainingTicks <= 0) {
                    // This runs while the SCHEDULED lock is held, so a notifyLightChange call from
                    // another thread waits until the whole loop finishes.
                    performLightUpdate(mc.level, update.pos);
                } else {
                    SCHEDULED.add(update);
                }
            }
        }
    }

    /**
     * Each dirty section adds its section Y to its own chunk and the 8 around it. A BETiles in any
     * of those chunks is refreshed once if its section Y is within 1 of any recorded Y. Example:
     * section (2, 5, -1) adds Y 5 to chunks x 1..3, z -2..0, so in chunk (3, 0) a tile at block Y
     * 95 (section 5) or 100 (section 6) is refreshed, but one at Y 120 (section 7) is not.
     */
    private static void processDirtySections(Level level, long[] sectionsToProcess) {
        try {
            // Chunk key to the section Ys affected in that chunk
            Long2ObjectOpenHashMap<IntSet> chunksToScan = new Long2ObjectOpenHashMap<>();
            int minX = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE;
            int minZ = Integer.MAX_VALUE;
            int maxZ = Integer.MIN_VALUE;

            for (long sec : sectionsToProcess) {
                int sx = SectionPos.x(sec);
                int sy = SectionPos.y(sec);
                int sz = SectionPos.z(sec);

                // Grows a block-coordinate bounding box over all sections, e.g. sx = -2 covers
                // blocks -32..-17.
                minX = Math.min(minX, sx << 4);
                maxX = Math.max(maxX, (sx << 4) + 15);
                minZ = Math.min(minZ, sz << 4);
                maxZ = Math.max(maxZ, (sz << 4) + 15);

                // Map section to its 3x3 chunk area
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        long cp = ChunkPos.asLong(sx + dx, sz + dz);
                        chunksToScan.computeIfAbsent(cp, k -> new IntOpenHashSet()).add(sy);
                    }
                }
            }

            // Refresh BETiles in the affected chunks
            for (var entry : chunksToScan.long2ObjectEntrySet()) {
                long cp = entry.getLongKey();
                int cx = ChunkPos.getX(cp);
                int cz = ChunkPos.getZ(cp);
                IntSet ySections = entry.getValue();

                LevelChunk lc = level.getChunkSource().getChunk(cx, cz, false);
                if (lc == null) continue;

                Map<BlockPos, net.minecraft.world.level.block.entity.BlockEntity> map = lc.getBlockEntities();
                if (map == null || map.isEmpty()) continue;

                net.minecraft.world.level.block.entity.BlockEntity[] vals = null;
                try { vals = map.values().toArray(new net.minecraft.world.level.block.entity.BlockEntity[0]); } catch (Throwable ignored) { continue; }

                for (net.minecraft.world.level.block.entity.BlockEntity be : vals) {
                    if (be instanceof BETiles betc) {
                        if (betc.isClient() && betc.render != null) {
                            int beSy = SectionPos.blockToSectionCoord(betc.getBlockPos().getY());
                            // Only refresh if it's near one of the updated Ys in this chunk
                            IntIterator it = ySections.iterator();
                            while (it.hasNext()) {
                                // The break keeps a tile from being refreshed more than once when
                                // several recorded Ys are close to it.
                                if (Math.abs(beSy - it.next()) <= 1) {
                                    betc.render.onNeighbourChanged();
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // Refresh entities around the center of the updated area
            if (minX != Integer.MAX_VALUE) {
                // One centre serves the whole batch, so the entity check is measured from the
                // middle of the bounding box, e.g. sections sx 0 and 2 give blocks 0..47 and
                // centre X 23.
                int centerX = (minX + maxX) / 2;
                int centerZ = (minZ + maxZ) / 2;
                refreshNearbyEntities(centerX, centerZ);
            }
        } catch (Throwable ignored) {}
    }

    private static void performLightUpdate(Level level, net.minecraft.core.BlockPos pos) {
        if (level == null || !level.isClientSide) return;

        Minecraft mc = Minecraft.getInstance();
        int radius = 20; // blocks around the changed position
        
        // 1) Invalidate BETiles geometry in the area
        int startChunkX = SectionPos.blockToSectionCoord(pos.getX() - radius);
        int endChunkX = SectionPos.blockToSectionCoord(pos.getX() + radius);
        int startChunkZ = SectionPos.blockToSectionCoord(pos.getZ() - radius);
        int endChunkZ = SectionPos.blockToSectionCoord(pos.getZ() + radius);

        int betc_invalidated = 0;
        for (int cx = startChunkX; cx <= endChunkX; cx++) {
            for (int cz = startChunkZ; cz <= endChunkZ; cz++) {
                LevelChunk lc = level.getChunkSource().getChunk(cx, cz, false);
                if (lc == null) continue;

                // Iterate over Block Entities to find BETiles
                Map<BlockPos, net.minecraft.world.level.block.entity.BlockEntity> map2 = lc.getBlockEntities();
                if (map2 == null || map2.isEmpty()) continue;
                net.minecraft.world.level.block.entity.BlockEntity[] vals2 = null;
                try { vals2 = map2.values().toArray(new net.minecraft.world.level.block.entity.BlockEntity[0]); } catch (Throwable ignored) { vals2 = null; }
                if (vals2 == null) continue;

                for (net.minecraft.world.level.block.entity.BlockEntity be : vals2) {
                    if (be instanceof BETiles betc) {
                        if (betc.isClient() && betc.render != null) {
                            // Skip tiles outside the radius
                            BlockPos bpos = betc.getBlockPos();
                            // The chunk loop covers a square, so this 3D check keeps only tiles
                            // whose squared distance is at most 22² = 484, slightly beyond the
                            // 20-block radius.
                            if (bpos.distSqr(pos) > (radius + 2) * (radius + 2)) continue;

                            betc.render.onNeighbourChanged();
                            betc_invalidated++;
                        }
                    }
                }
            }
        }

        // 2) Mark the area around the position dirty for re-rendering
        if (mc.levelRenderer != null) {
            // Marks a 41-block cube centred on the changed block, Y included, for re-render.
            mc.levelRenderer.setBlocksDirty(pos.getX() - radius, pos.getY() - radius, pos.getZ() - radius, pos.getX() + radius, pos.getY() + radius, pos.getZ() + radius);
        }

        // 3) Update Animation Entities (nested BETiles)
        int entities_invalidated = 0;
        if (team.creative.littletiles.client.LittleTilesClient.ANIMATION_HANDLER != null) {
            for (team.creative.littletiles.common.entity.LittleEntity entity : team.creative.littletiles.client.LittleTilesClient.ANIMATION_HANDLER) {
                if (entity instanceof team.creative.littletiles.common.entity.animation.LittleAnimationEntity ael && ael.hasLoaded()) {
                    // A strict Euclidean distance check under 32 from the entity's block position,
                    // unlike the X/Z square used in refreshNearbyEntities.
                    if (ael.blockPosition().closerThan(pos, 32)) {
                        // Animations that implement ILightUpdatableAnimation handle their own
                        // refresh. Others get each BETiles in their sub-level refreshed and their
                        // render manager's region 0..16 on each axis marked dirty.
                        if (ael instanceof ILightUpdatableAnimation lua) {
                            lua.bettertiles$triggerLightUpdate();
                        } else {
                            for (BETiles sub : ael.getSubLevel()) {
                                if (sub.isClient() && sub.render != null) sub.render.onNeighbourChanged();
                            }
                            if (ael.getRenderManager() != null) {
                                ael.getRenderManager().setBlocksDirty(0, 0, 0, 16, 16, 16);
                            }
                        }
                        entities_invalidated++;
                    }
                }
            }
        }
    }

    /**
     * Refreshes animation entities the same way as step 3 of performLightUpdate, but selects them
     * by an X/Z square of half-width 32 around the given column, ignoring Y. For example, centre X
     * 48 selects entities at X 16..80.
     */
    private static void refreshNearbyEntities(int centerX, int centerZ) {
        if (team.creative.littletiles.client.LittleTilesClient.ANIMATION_HANDLER != null) {
            for (team.creative.littletiles.common.entity.LittleEntity entity : team.creative.littletiles.client.LittleTilesClient.ANIMATION_HANDLER) {
                if (entity instanceof team.creative.littletiles.common.entity.animation.LittleAnimationEntity ael && ael.hasLoaded()) {
                    BlockPos ep = ael.blockPosition();
                    if (Math.abs(ep.getX() - centerX) <= 32 && Math.abs(ep.getZ() - centerZ) <= 32) {
                        if (ael instanceof ILightUpdatableAnimation lua) {
                            lua.bettertiles$triggerLightUpdate();
                        } else {
                            for (BETiles sub : ael.getSubLevel()) {
                                if (sub.isClient() && sub.render != null) sub.render.onNeighbourChanged();
                            }
                            if (ael.getRenderManager() != null) {
                                ael.getRenderManager().setBlocksDirty(0, 0, 0, 16, 16, 16);
                            }
                        }
                    }
                }
            }
        }
    }
}
