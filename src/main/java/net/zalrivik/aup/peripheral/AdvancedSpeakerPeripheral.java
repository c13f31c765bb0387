package net.zalrivik.aup.peripheral;

import dan200.computercraft.api.lua.IArguments;
import dan200.computercraft.api.lua.ILuaContext;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.lua.MethodResult;
import dan200.computercraft.api.peripheral.IComputerAccess;
import dan200.computercraft.api.peripheral.IPeripheral;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.zalrivik.aup.block.AdvancedSpeakerBlock;
import net.zalrivik.aup.block.AdvancedSpeakerBlockEntity;
import net.zalrivik.aup.compat.SyncUpHelper;
import net.zalrivik.aup.network.payload.PauseSpeakerAudioPayload;
import net.zalrivik.aup.network.payload.PlaySpeakerAudioPayload;
import net.zalrivik.aup.network.payload.StopSpeakerAudioPayload;
import net.zalrivik.aup.network.payload.UpdateSpeakerAudioPayload;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AdvancedSpeakerPeripheral implements IPeripheral {

    private final AdvancedSpeakerBlockEntity blockEntity;
    /**
     * A concurrent set, so queueTrackFinished can iterate it while computers attach or detach.
     */
    private final Set<IComputerAccess> attachedComputers = ConcurrentHashMap.newKeySet();
    /**
     * Six ticks is 0.3 s at 20 ticks per second.
     */
    private static final long LEAD_START_TICKS = 6L;
    /**
     * The largest blockRad a start packet was sent with, so that stop, pause and resume reach
     * every player who got one.
     */
    private int sentBlockRad;

    public AdvancedSpeakerPeripheral(AdvancedSpeakerBlockEntity blockEntity) {
        this.blockEntity = blockEntity;
    }

    @Override
    @NotNull
    public String getType() {
        return "advanced_speaker";
    }

    @Override
    public boolean equals(@Nullable IPeripheral other) {
        // Two peripherals are equal when they wrap the same block entity instance.
        return this == other || (other instanceof AdvancedSpeakerPeripheral p && p.blockEntity == blockEntity);
    }

    @Override
    public void attach(@NotNull IComputerAccess computer) {
        attachedComputers.add(computer);
    }

    @Override
    public void detach(@NotNull IComputerAccess computer) {
        attachedComputers.remove(computer);
    }

    public void queueTrackFinished(String soundId) {
        for (IComputerAccess comp : attachedComputers) {
            // Each computer gets its own attachment name, then the sound id.
            comp.queueEvent("aup_track_finished", comp.getAttachmentName(), soundId);
        }
    }

    @LuaFunction(mainThread = true)
    public final MethodResult playTrack(final ILuaContext context, final IArguments args) throws dan200.computercraft.api.lua.LuaException {
        Level level = blockEntity.getLevel();
        // Returns false instead of raising an error when there is no server level to play in.
        if (level == null || level.isClientSide() || !(level instanceof ServerLevel sl)) {
            return MethodResult.of(false);
        }

        String soundId = args.getString(0);
        // Blank means empty or whitespace only; both are rejected before any lookup.
        if (soundId.isBlank()) {
            throw new dan200.computercraft.api.lua.LuaException("Sound ID cannot be empty!");
        }

        int blockRadVal = blockEntity.getBlockRad();
        double volumeVal = blockEntity.getVolume();
        double pitchVal = blockEntity.getPitch();
        int maxVolZoneVal = blockEntity.getMaxVolZone();

        float startSeconds = 0f;
        float endSeconds = 0f;
        // "end" is the default. A numeric endSeconds clears it, the string "end" (any case) sets
        // it, and any other value leaves it as it was.
        boolean isEndLiteral = true; // Default 'end' literal
        float fadeIn = 0f;
        float fadeOut = 0f;
        boolean loop = false;

        // A table in the second argument switches to keyed options, and positional arguments 2-5
        // are then ignored. Keys with the wrong type are skipped silently, keeping the block's
        // stored values.
        Optional<Map<?, ?>> tableOpt = args.get(1) instanceof Map ? args.optTable(1) : Optional.empty();
        if (tableOpt.isPresent()) {
            Map<?, ?> t = tableOpt.get();
            if (t.containsKey("blockRad") && t.get("blockRad") instanceof Number r) blockRadVal = r.intValue();
            if (t.containsKey("volume") && t.get("volume") instanceof Number v) volumeVal = v.doubleValue();
            if (t.containsKey("pitch") && t.get("pitch") instanceof Number p) pitchVal = p.doubleValue();
            if (t.containsKey("maxVolZone") && t.get("maxVolZone") instanceof Number mvz) maxVolZoneVal = mvz.intValue();
            if (t.containsKey("startSeconds") && t.get("startSeconds") instanceof Number s) {
                // Negative start, end and fade values are clamped to 0 rather than rejected.
                startSeconds = (float) Math.max(0, s.doubleValue());
            }
            if (t.containsKey("endSeconds")) {
                Object obj = t.get("endSeconds");
                if (obj instanceof Number e) {
                    endSeconds = (float) Math.max(0, e.doubleValue());
                    isEndLiteral = false;
                } else if (obj instanceof String str && str.equalsIgnoreCase("end")) {
                    isEndLiteral = true;
                }
            }
            if (t.containsKey("fadeIn") && t.get("fadeIn") instanceof Number fi) fadeIn = (float) Math.max(0, fi.doubleValue());
            if (t.containsKey("fadeOut") && t.get("fadeOut") instanceof Number fo) fadeOut = (float) Math.max(0, fo.doubleValue());
            if (t.containsKey("loop") && t.get("loop") instanceof Boolean l) loop = l;
        } else {
            blockRadVal = args.optInt(1, blockRadVal);
            volumeVal = args.optDouble(2, volumeVal);
            pitchVal = args.optDouble(3, pitchVal);
            maxVolZoneVal = args.optInt(4, maxVolZoneVal);
        }

        if (blockRadVal < 0) throw new dan200.computercraft.api.lua.LuaException("blockRad cannot be negative!");
        if (volumeVal < 0) throw new dan200.computercraft.api.lua.LuaException("volume cannot be negative!");
        if (pitchVal <= 0) throw new dan200.computercraft.api.lua.LuaException("pitch must be greater than 0!");
        if (maxVolZoneVal < 0) throw new dan200.computercraft.api.lua.LuaException("maxVolZone cannot be negative!");
        // Checked after defaults and overrides are merged, so a table that changes only blockRad
        // can still fail against the stored maxVolZone.
        if (maxVolZoneVal > blockRadVal) {
            throw new dan200.computercraft.api.lua.LuaException("maxVolZone (" + maxVolZoneVal + ") cannot be greater than blockRad (" + blockRadVal + ")!");
        }

        float totalTrackDuration = 0f;
        String lowerId = soundId.toLowerCase();
        // Ids ending in .ogg must already be in server storage and get a real duration. Any other
        // id only has to parse as a resource location, and its duration stays 0.
        if (lowerId.endsWith(".ogg")) {
            if (SyncUpHelper.findServerTrackFile(sl.getServer(), soundId) == null) {
                throw new dan200.computercraft.api.lua.LuaException("Track '" + soundId + "' does not exist on server storage! (Upload via /syncup)");
            }
            totalTrackDuration = SyncUpHelper.getTrackDuration(sl.getServer(), soundId);
        } else {
            ResourceLocation rl = ResourceLocation.tryParse(soundId);
            if (rl == null) {
                throw new dan200.computercraft.api.lua.LuaException("Invalid sound ID format: " + soundId);
            }
        }

        // Range checks against the track length only run when the length is known.
        if (totalTrackDuration > 0) {
            if (startSeconds > totalTrackDuration) {
                throw new dan200.computercraft.api.lua.LuaException("startSeconds (" + startSeconds + ") cannot be greater than track duration (" + totalTrackDuration + "s)!");
            }
            if (!isEndLiteral && endSeconds > totalTrackDuration) {
                throw new dan200.computercraft.api.lua.LuaException("endSeconds (" + endSeconds + ") cannot be greater than track duration (" + totalTrackDuration + "s)!");
            }
            if (fadeIn > totalTrackDuration) {
                throw new dan200.computercraft.api.lua.LuaException("fadeIn (" + fadeIn + ") cannot be greater than track duration (" + totalTrackDuration + "s)!");
            }
            if (fadeOut > totalTrackDuration) {
                throw new dan200.computercraft.api.lua.LuaException("fadeOut (" + fadeOut + ") cannot be greater than track duration (" + totalTrackDuration + "s)!");
            }
        }
        // A numeric endSeconds of 0 is treated like "end", so the start/end order is not checked.
        if (!isEndLiteral && endSeconds > 0) {
            if (startSeconds >= endSeconds) {
                throw new dan200.computercraft.api.lua.LuaException("startSeconds (" + startSeconds + ") must be less than endSeconds (" + endSeconds + ")!");
            }
        }

        // Resolves where playback stops. With "end" or an endSeconds of 0, it is the track length,
        // or 600 s when the length is unknown (non-.ogg ids). Otherwise it is endSeconds capped at
        // the track length. For example, endSeconds 90 on a 120 s track gives 90, and endSeconds
        // 200 on a 120 s track is rejected earlier.
        float effectiveEnd = isEndLiteral || endSeconds <= 0 ? (totalTrackDuration > 0 ? totalTrackDuration : 600f) : Math.min(endSeconds, totalTrackDuration > 0 ? totalTrackDuration : endSeconds);
        // Never below 0.1 s. With start 30 and end 120 this gives 90 s; a start past the 600 s
        // fallback gives 0.1.
        float playDurationSeconds = Math.max(0.1f, effectiveEnd - startSeconds);

        // The sound origin is the centre of the face the speaker points at. For example, a block
        // at z=10 facing north (stepZ -1) gives z = 10.0.
        Direction facing = blockEntity.getBlockState().getValue(AdvancedSpeakerBlock.FACING);
        double x = blockEntity.getBlockPos().getX() + 0.5 + facing.getStepX() * 0.5;
        double y = blockEntity.getBlockPos().getY() + 0.5 + facing.getStepY() * 0.5;
        double z = blockEntity.getBlockPos().getZ() + 0.5 + facing.getStepZ() * 0.5;

        UUID trackId = UUID.randomUUID();
        // Playback is scheduled a few ticks ahead of the current game time rather than at it. The
        // same startTick goes to the clients and the server record, so both count elapsed time
        // from one point.
        long startTick = sl.getGameTime() + LEAD_START_TICKS;

        PlaySpeakerAudioPayload payload = new PlaySpeakerAudioPayload(
                trackId,
                blockEntity.getBlockPos(),
                facing,
                soundId,
                blockRadVal,
                (float) volumeVal,
                (float) pitchVal,
                maxVolZoneVal,
                startTick,
                startSeconds,
                effectiveEnd,
                isEndLiteral,
                fadeIn,
                fadeOut,
                loop
        );

        // Only players within blockRad + 32 blocks of that face centre receive the start packet.
        double sendRadiusSq = (blockRadVal + 32.0) * (blockRadVal + 32.0);
        sentBlockRad = Math.max(sentBlockRad, blockRadVal);
        for (ServerPlayer player : sl.players()) {
            if (player.distanceToSqr(x, y, z) <= sendRadiusSq) {
                player.connection.send(payload);
            }
        }

        // The server keeps its own copy of the timing so that getPlayingTracks and pause/stop work
        // without the clients.
        AdvancedSpeakerBlockEntity.ServerTrackRecord record = new AdvancedSpeakerBlockEntity.ServerTrackRecord(
                trackId,
                soundId,
                (float) volumeVal,
                (float) pitchVal,
                startTick,
                startSeconds,
                effectiveEnd,
                loop,
                playDurationSeconds
        );
        blockEntity.addTrack(record);

        return MethodResult.of(true);
    }

    @LuaFunction
    public final MethodResult stop(final IArguments args) throws dan200.computercraft.api.lua.LuaException {
        Level level = blockEntity.getLevel();
        if (level == null || level.isClientSide() || !(level instanceof ServerLevel sl)) {
            return MethodResult.of(false);
        }

        String targetTrack = null;
        float fadeSeconds = 0f;

        Optional<Map<?, ?>> tableOpt = args.get(0) instanceof Map ? args.optTable(0) : Optional.empty();
        if (tableOpt.isPresent()) {
            Map<?, ?> t = tableOpt.get();
            if (t.containsKey("track") && t.get("track") instanceof String s) targetTrack = s;
            if (t.containsKey("fadeOut") && t.get("fadeOut") instanceof Number fo) fadeSeconds = (float) Math.max(0, fo.doubleValue());
        } else {
            // The positional form accepts either (name, fade) or (fade, name).
            Optional<String> strOpt = args.get(0) instanceof String ? args.optString(0) : Optional.empty();
            Optional<Double> numOpt = args.get(0) instanceof Number ? args.optDouble(0) : Optional.empty();
            if (strOpt.isPresent()) {
                targetTrack = strOpt.get();
                fadeSeconds = (float) Math.max(0, args.optDouble(1, 0));
            } else if (numOpt.isPresent()) {
                fadeSeconds = (float) Math.max(0, numOpt.get());
                targetTrack = args.optString(1, null);
            }
        }

        // With no track given, null is passed through. If nothing matches, false is returned and
        // no packet is sent.
        List<UUID> stopped = blockEntity.stopTracks(targetTrack);
        if (stopped.isEmpty()) {
            return MethodResult.of(false);
        }

        // On the wire, a missing track name becomes the empty string.
        StopSpeakerAudioPayload payload = new StopSpeakerAudioPayload(blockEntity.getBlockPos(), targetTrack != null ? targetTrack : "", fadeSeconds);
        broadcastPayload(sl, payload);
        return MethodResult.of(true);
    }

    @LuaFunction
    public final MethodResult pause(final IArguments args) throws dan200.computercraft.api.lua.LuaException {
        Level level = blockEntity.getLevel();
        if (level == null || level.isClientSide() || !(level instanceof ServerLevel sl)) {
            return MethodResult.of(false);
        }
        // An empty target is passed through when no name is given, and the same default is sent to
        // clients.
        String target = args.optString(0, "");
        blockEntity.setTracksPaused(target, true);
        PauseSpeakerAudioPayload payload = new PauseSpeakerAudioPayload(blockEntity.getBlockPos(), target, true);
        broadcastPayload(sl, payload);
        return MethodResult.of(true);
    }

    @LuaFunction
    public final MethodResult resume(final IArguments args) throws dan200.computercraft.api.lua.LuaException {
        Level level = blockEntity.getLevel();
        if (level == null || level.isClientSide() || !(level instanceof ServerLevel sl)) {
            return MethodResult.of(false);
        }
        String target = args.optString(0, "");
        blockEntity.setTracksPaused(target, false);
        PauseSpeakerAudioPayload payload = new PauseSpeakerAudioPayload(blockEntity.getBlockPos(), target, false);
        broadcastPayload(sl, payload);
        return MethodResult.of(true);
    }

    @LuaFunction
    public final boolean isPaused(final IArguments args) throws dan200.computercraft.api.lua.LuaException {
        String target = args.optString(0, "");
        return blockEntity.areTracksPaused(target);
    }

    @LuaFunction
    public final boolean isPlaying() {
        // True while any record is still in the block's active map, including paused ones.
        return !blockEntity.getActiveTracks().isEmpty();
    }

    @LuaFunction
    public final List<Map<String, Object>> getPlayingTracks() {
        List<Map<String, Object>> result = new ArrayList<>();
        Level level = blockEntity.getLevel();
        long currentTick = level != null ? level.getGameTime() : 0L;
        // Walks the active-track map while holding that map's own monitor. Writers only stay out
        // if they lock the same object.
        synchronized (blockEntity.getActiveTracks()) {
            for (AdvancedSpeakerBlockEntity.ServerTrackRecord rec : blockEntity.getActiveTracks().values()) {
                Map<String, Object> map = new HashMap<>();
                map.put("track", rec.soundId);
                map.put("volume", rec.volume);
                map.put("pitch", rec.pitch);
                map.put("loop", rec.loop);
                map.put("isPaused", rec.isPaused);
                float elapsed = 0f;
                // Inside the lead window before startTick, elapsed stays 0.
                if (currentTick > rec.startTick) {
                    long activeTicks = (currentTick - rec.startTick) - rec.totalPausedTicks;
                    // A track that is paused right now has its current pause subtracted too,
                    // measured from pausedAtTick. A pausedAtTick of 0 counts as no current pause.
                    if (rec.isPaused && rec.pausedAtTick > 0) {
                        activeTicks -= (currentTick - rec.pausedAtTick);
                    }
                    // Ticks become seconds at 20 per tick, scaled by pitch. For example, started
                    // at tick 100, now 500, 40 ticks of earlier pauses, paused since 460: 400 - 40
                    // - 40 = 320 ticks, which is 16 s, and at pitch 1.5 that is 24 s.
                    elapsed = Math.max(0, (activeTicks / 20.0f) * rec.pitch);
                }
                map.put("elapsed", elapsed);
                result.add(map);
            }
        }
        return result;
    }

    @LuaFunction
    public final List<String> getAvailableTracks() {
        Level level = blockEntity.getLevel();
        if (level instanceof ServerLevel sl) {
            return SyncUpHelper.getServerAvailableTracks(sl.getServer());
        }
        return Collections.emptyList();
    }

    @LuaFunction
    public final double getTrackDuration(String soundId) {
        Level level = blockEntity.getLevel();
        if (level instanceof ServerLevel sl) {
            // Off the server this returns 0, which callers cannot tell apart from an unknown
            // duration.
            return SyncUpHelper.getTrackDuration(sl.getServer(), soundId);
        }
        return 0;
    }

    /**
     * Distance here is measured from the block centre, not the face, with the larger of the
     * current stored blockRad and the largest one sent with a start packet, + 32.
     */
    private void broadcastPayload(ServerLevel serverLevel, net.minecraft.network.protocol.common.custom.CustomPacketPayload payload) {
        double radius = Math.max(blockEntity.getBlockRad(), sentBlockRad) + 32.0;
        double radiusSq = radius * radius;
        double x = blockEntity.getBlockPos().getX() + 0.5;
        double y = blockEntity.getBlockPos().getY() + 0.5;
        double z = blockEntity.getBlockPos().getZ() + 0.5;
        for (ServerPlayer player : serverLevel.players()) {
            if (player.distanceToSqr(x, y, z) <= radiusSq) {
                player.connection.send(payload);
            }
        }
    }

    /**
     * Does nothing while no track is active. Clients receive the block's stored settings, not any
     * per-call values given to playTrack.
     */
    private void broadcastUpdates() {
        Level level = blockEntity.getLevel();
        if (level == null || level.isClientSide() || !(level instanceof ServerLevel sl)) return;
        if (blockEntity.getActiveTracks().isEmpty()) return;
        UpdateSpeakerAudioPayload payload = new UpdateSpeakerAudioPayload(
                blockEntity.getBlockPos(),
                blockEntity.getBlockRad(),
                (float) blockEntity.getVolume(),
                (float) blockEntity.getPitch(),
                blockEntity.getMaxVolZone()
        );
        broadcastPayload(sl, payload);
    }

    @LuaFunction
    public final void setBlockRad(final int blocks) throws dan200.computercraft.api.lua.LuaException {
        if (blocks < 0) {
            throw new dan200.computercraft.api.lua.LuaException("blockRad cannot be negative!");
        }
        blockEntity.setBlockRad(blocks);
        broadcastUpdates();
    }

    @LuaFunction
    public final int getBlockRad() {
        return blockEntity.getBlockRad();
    }

    @LuaFunction
    public final void setVolume(final double volume) throws dan200.computercraft.api.lua.LuaException {
        if (volume < 0) {
            throw new dan200.computercraft.api.lua.LuaException("volume cannot be negative!");
        }
        blockEntity.setVolume(volume);
        broadcastUpdates();
    }

    @LuaFunction
    public final double getVolume() {
        return blockEntity.getVolume();
    }

    @LuaFunction
    public final void setPitch(final double pitch) throws dan200.computercraft.api.lua.LuaException {
        if (pitch <= 0) {
            throw new dan200.computercraft.api.lua.LuaException("pitch must be greater than 0!");
        }
        blockEntity.setPitch(pitch);
        broadcastUpdates();
    }

    @LuaFunction
    public final double getPitch() {
        return blockEntity.getPitch();
    }

    @LuaFunction
    public final void setMaxVolZone(final int maxVolZone) throws dan200.computercraft.api.lua.LuaException {
        if (maxVolZone < 0) {
            throw new dan200.computercraft.api.lua.LuaException("maxVolZone cannot be negative!");
        }
        if (maxVolZone > blockEntity.getBlockRad()) {
            throw new dan200.computercraft.api.lua.LuaException("maxVolZone (" + maxVolZone + ") cannot be greater than blockRad (" + blockEntity.getBlockRad() + ")!");
        }
        blockEntity.setMaxVolZone(maxVolZone);
        broadcastUpdates();
    }

    @LuaFunction
    public final int getMaxVolZone() {
        return blockEntity.getMaxVolZone();
    }
}
