/*
 * Holds one speaker's settings (block radius, volume, pitch, max-volume zone) and a server-side
 * registry of its playing tracks, keyed by track id and capped at 32. serverTick expires
 * non-looping, unpaused tracks once their finish tick plus their accumulated paused ticks has
 * passed, then reports each one to the peripheral by sound id. stopTracks, setTracksPaused and
 * areTracksPaused select tracks by sound id ignoring case, and a null or blank id selects every
 * track. The registry is a synchronized map, and each iteration here holds its lock. Settings and
 * tracks are written to and restored from NBT.
 */
package net.zalrivik.aup.block;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.zalrivik.aup.Config;
import net.zalrivik.aup.peripheral.AdvancedSpeakerPeripheral;
import net.zalrivik.aup.registry.ModBlockEntities;

public class AdvancedSpeakerBlockEntity extends BlockEntity {

    private int blockRad;
    private double volume;
    private double pitch;
    private int maxVolZone;

    /**
     * Server-side record of one playing track; the final fields fix when it ends, and the three
     * pause fields below push that end later.
     */
    public static class ServerTrackRecord {
        public final UUID trackId;
        public final String soundId;
        public float volume;
        public float pitch;
        public final long startTick;
        public final float startSeconds;
        public final float endSeconds;
        public final boolean loop;
        public final float duration;
        public final long finishTick;

        public boolean isPaused = false;
        public long pausedAtTick = 0L;
        public long totalPausedTicks = 0L;

        public ServerTrackRecord(UUID trackId, String soundId, float volume, float pitch, long startTick, float startSeconds, float endSeconds, boolean loop, float duration) {
            this.trackId = trackId;
            this.soundId = soundId;
            this.volume = volume;
            this.pitch = pitch;
            this.startTick = startTick;
            this.startSeconds = startSeconds;
            this.endSeconds = endSeconds;
            this.loop = loop;
            this.duration = duration;

            // Converts seconds to 20-tick game time and scales by playback rate, with pitch
            // floored at 0.1 and the result floored at 1 tick: 10 s at pitch 2.0 gives 10*20/2 =
            // 100 ticks, so startTick 1000 finishes at 1100, and a duration of 0 still lasts 1
            // tick.
            long playTicks = Math.max(1, (long)(duration * 20f / Math.max(0.1f, pitch)));
            this.finishTick = startTick + playTicks;
        }
    }

    /**
     * Insertion order makes removeEldestEntry drop the oldest added track when a 33rd is put, and
     * the dropped track gets no finished notice. The wrapper locks individual calls only, so code
     * that iterates must synchronize on this map, as every loop in this class does.
     */
    private final java.util.Map<UUID, ServerTrackRecord> activeTracks = java.util.Collections.synchronizedMap(new java.util.LinkedHashMap<UUID, ServerTrackRecord>() {
        @Override
        protected boolean removeEldestEntry(java.util.Map.Entry<UUID, ServerTrackRecord> eldest) {
            return size() > 32;
        }
    });

    private final AdvancedSpeakerPeripheral peripheral;

    public AdvancedSpeakerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ADVANCED_SPEAKER.get(), pos, state);
        try {
            this.blockRad = Config.DEF_AD_SPEAKER_BLOCK_RAD.get();
            this.volume = Config.DEF_AD_SPEAKER_VOLUME.get();
            this.pitch = Config.DEF_AD_SPEAKER_PITCH.get();
            this.maxVolZone = Config.DEF_AD_SPEAKER_MAX_VOL_ZONE.get();
        } catch (Exception e) {
            // Same values as the Config defaults, used when reading the config throws.
            this.blockRad = 8;
            this.volume = 1.0;
            this.pitch = 1.0;
            this.maxVolZone = 3;
        }
        // Created last, once the settings are set, and handed this entity.
        this.peripheral = new AdvancedSpeakerPeripheral(this);
    }

    public void serverTick() {
        if (level == null || level.isClientSide) return;

        // Nothing can finish, so the tick skips the lock entirely.
        if (activeTracks.isEmpty()) return;

        long currentTick = level.getGameTime();
        java.util.List<ServerTrackRecord> finished = new java.util.ArrayList<>();
        synchronized (activeTracks) {
            java.util.Iterator<java.util.Map.Entry<UUID, ServerTrackRecord>> it = activeTracks.entrySet().iterator();
            while (it.hasNext()) {
                ServerTrackRecord rec = it.next().getValue();
                if (!rec.loop && !rec.isPaused) {
                    // Paused ticks push the deadline back: with finishTick 1100 and 40 paused
                    // ticks the track ends at tick 1140. Looping and paused tracks never expire
                    // here.
                    if (currentTick >= rec.finishTick + rec.totalPausedTicks) {
                        finished.add(rec);
                        it.remove();
                    }
                }
            }
        }
        // Notices go out after the lock is released, one per finished record, so two finished
        // tracks with the same sound id give two notices.
        if (!finished.isEmpty()) {
            setChanged();
            for (ServerTrackRecord rec : finished) {
                peripheral.queueTrackFinished(rec.soundId);
            }
        }
    }

    public AdvancedSpeakerPeripheral getPeripheral() { return peripheral; }

    public int getBlockRad() { return blockRad; }
    /**
     * Setters store the value as given, without range checks, and mark the entity for saving.
     */
    public void setBlockRad(int blockRad) { this.blockRad = blockRad; setChanged(); }

    public double getVolume() { return volume; }
    public void setVolume(double volume) { this.volume = volume; setChanged(); }

    public double getPitch() { return pitch; }
    public void setPitch(double pitch) { this.pitch = pitch; setChanged(); }

    public int getMaxVolZone() { return maxVolZone; }
    public void setMaxVolZone(int maxVolZone) { this.maxVolZone = maxVolZone; setChanged(); }

    /**
     * Returns the live map, so a caller that iterates it must synchronize on it.
     */
    public java.util.Map<UUID, ServerTrackRecord> getActiveTracks() { return activeTracks; }

    public void addTrack(ServerTrackRecord record) {
        // A record with an existing track id replaces the old one, and a new id may evict the
        // oldest.
        activeTracks.put(record.trackId, record);
        setChanged();
    }

    /**
     * Removes matching records and returns their ids; it marks the entity changed only when
     * something was removed.
     */
    public java.util.List<UUID> stopTracks(String soundId) {
        java.util.List<UUID> ids = new java.util.ArrayList<>();
        boolean all = soundId == null || soundId.isBlank();
        synchronized (activeTracks) {
            java.util.Iterator<java.util.Map.Entry<UUID, ServerTrackRecord>> it = activeTracks.entrySet().iterator();
            while (it.hasNext()) {
                java.util.Map.Entry<UUID, ServerTrackRecord> entry = it.next();
                if (all || entry.getValue().soundId.equalsIgnoreCase(soundId)) {
                    ids.add(entry.getKey());
                    it.remove();
                }
            }
        }
        if (!ids.isEmpty()) setChanged();
        return ids;
    }

    public void setTracksPaused(String soundId, boolean paused) {
        boolean all = soundId == null || soundId.isBlank();
        long now = level != null ? level.getGameTime() : 0L;
        synchronized (activeTracks) {
            for (ServerTrackRecord rec : activeTracks.values()) {
                if (all || rec.soundId.equalsIgnoreCase(soundId)) {
                    // Only records whose state actually changes are touched, so pausing twice
                    // keeps the first pausedAtTick.
                    if (rec.isPaused != paused) {
                        rec.isPaused = paused;
                        if (paused) {
                            rec.pausedAtTick = now;
                        } else {
                            if (rec.pausedAtTick > 0L) {
                                // Paused at tick 1050 and resumed at 1090 adds 40 to
                                // totalPausedTicks. A pausedAtTick of 0 counts as unrecorded and
                                // adds nothing.
                                long pDur = now - rec.pausedAtTick;
                                rec.totalPausedTicks += pDur;
                                rec.pausedAtTick = 0L;
                            }
                        }
                    }
                }
            }
        }
        setChanged();
    }

    /**
     * True if any matching record is paused, and false when no record matches.
     */
    public boolean areTracksPaused(String soundId) {
        boolean all = soundId == null || soundId.isBlank();
        synchronized (activeTracks) {
            for (ServerTrackRecord rec : activeTracks.values()) {
                if (all || rec.soundId.equalsIgnoreCase(soundId)) {
                    if (rec.isPaused) return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("SpeakerBlockRad", blockRad);
        tag.putDouble("SpeakerVolume", volume);
        tag.putDouble("SpeakerPitch", pitch);
        tag.putInt("SpeakerMaxVolZone", maxVolZone);

        // finishTick is not stored, because the record constructor recomputes it on load from
        // StartTick, Dur and Pitch.
        net.minecraft.nbt.ListTag tracksList = new net.minecraft.nbt.ListTag();
        synchronized (activeTracks) {
            for (ServerTrackRecord rec : activeTracks.values()) {
                CompoundTag t = new CompoundTag();
                t.putUUID("Id", rec.trackId);
                t.putString("Name", rec.soundId);
                t.putFloat("Vol", rec.volume);
                t.putFloat("Pitch", rec.pitch);
                t.putLong("StartTick", rec.startTick);
                t.putFloat("StartSec", rec.startSeconds);
                t.putFloat("EndSec", rec.endSeconds);
                t.putBoolean("Loop", rec.loop);
                t.putFloat("Dur", rec.duration);
                t.putBoolean("Paused", rec.isPaused);
                tracksList.add(t);
            }
        }
        tag.put("ActiveTracks", tracksList);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Each key is guarded, so a missing one keeps the constructor's default.
        if (tag.contains("SpeakerBlockRad")) blockRad = tag.getInt("SpeakerBlockRad");
        if (tag.contains("SpeakerVolume")) volume = tag.getDouble("SpeakerVolume");
        if (tag.contains("SpeakerPitch")) pitch = tag.getDouble("SpeakerPitch");
        if (tag.contains("SpeakerMaxVolZone")) maxVolZone = tag.getInt("SpeakerMaxVolZone");

        // Cleared first so a load replaces the registry rather than merging into it.
        activeTracks.clear();
        if (tag.contains("ActiveTracks", net.minecraft.nbt.Tag.TAG_LIST)) {
            net.minecraft.nbt.ListTag tracksList = tag.getList("ActiveTracks", net.minecraft.nbt.Tag.TAG_COMPOUND);
            for (int i = 0; i < tracksList.size(); i++) {
                CompoundTag t = tracksList.getCompound(i);
                // Entries without an id or name are skipped, and missing numeric keys read as 0,
                // so a pitch of 0 is floored to 0.1 in the finish-tick calculation.
                if (t.hasUUID("Id") && t.contains("Name")) {
                    ServerTrackRecord rec = new ServerTrackRecord(t.getUUID("Id"), t.getString("Name"), t.getFloat("Vol"), t.getFloat("Pitch"), t.getLong("StartTick"), t.getFloat("StartSec"), t.getFloat("EndSec"), t.getBoolean("Loop"), t.getFloat("Dur"));
                    rec.isPaused = t.getBoolean("Paused");
                    activeTracks.put(rec.trackId, rec);
                }
            }
        }
    }
}
