/*
 * Keeps world-saved wireless signal channels, keyed first by bandwidth and then by channel name,
 * each merging the states of its transmitting outputs into one combined state. Transmitters push
 * states through setOutput and removeOutput, while receivers either subscribe as live listeners or
 * register their position for location lookups. An override can replace the merged value. Every
 * state change funnels into ChannelData.recompute, which marks the data dirty, notifies listeners
 * and, when ComputerCraft is loaded, sends a binary-string event, but only if the combined state
 * really differs. save and load persist outputs, receiver positions, override and last state in
 * one shared store.
 */
package net.zalrivik.bettertiles.signal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.fml.ModList;
import net.zalrivik.bettertiles.BetterTilesMod;
import net.zalrivik.bettertiles.compat.cc.BetterTilesCCIntegration;

import team.creative.littletiles.common.structure.signal.SignalState;

public class WirelessSignalManager extends SavedData {
	/**
	 * Outer key is the bandwidth (bit count of a SignalState), inner key the channel name; the
	 * same name on different bandwidths is a separate channel.
	 */
	private final Map<Integer, Map<String, ChannelData>> channels = new HashMap<>();

	/**
	 * Pre-seeds the 1, 4 and 16 bandwidth maps; other bandwidths are still added on demand by
	 * getOrCreateChannel.
	 */
	public WirelessSignalManager() {
		channels.put(1, new HashMap<>());
		channels.put(4, new HashMap<>());
		channels.put(16, new HashMap<>());
	}

	/**
	 * Per-channel state: the latest state of each output by id, the merged result, an optional
	 * override, known structure locations and live listeners.
	 */
	public static class ChannelData {
		public final int bandwidth;
		public final String name;
		/**
		 * Cached result of recompute; starts as an all-off state of the channel's bandwidth and is
		 * what subscribers and getCombinedState return.
		 */
		public SignalState combinedState;
		/**
		 * When non-null, this replaces the OR of the outputs entirely; outputs are still kept and
		 * take effect again once it is cleared.
		 */
		public SignalState forcedOverride = null;
		public final Map<String, SignalState> activeOutputs = new HashMap<>();
		public final Map<String, StructureChannelLocation> outputLocations = new HashMap<>();
		public final Map<String, StructureChannelLocation> receiverLocations = new HashMap<>();
		/**
		 * Backed by a WeakHashMap, so a receiver that is garbage collected drops out of the set
		 * without calling unsubscribe.
		 */
		public final Set<IWirelessReceiver> listeners = Collections.newSetFromMap(new WeakHashMap<>());

		public ChannelData(final int bandwidth, final String name) {
			this.bandwidth = bandwidth;
			this.name = name;
			this.combinedState = SignalState.create(bandwidth);
		}

		/**
		 * Rebuilds combinedState and reports a change only when the new state differs bit-wise
		 * from the old one, so repeated identical setOutput calls cause no dirty flag,
		 * notifications or events.
		 */
		public void recompute(final WirelessSignalManager manager) {
			final SignalState oldState = this.combinedState;
			final SignalState newState;
			if (this.forcedOverride != null) {
				newState = this.forcedOverride;
			}
			else {
				// Bit-wise OR of every output, starting from all-off: at bandwidth 4, outputs 1000
				// and 0010 give 1010, and with no outputs the result stays 0000.
				SignalState s = SignalState.create(this.bandwidth);
				for (final SignalState out : this.activeOutputs.values()) {
					if (out != null) {
						s = s.or(out);
					}
				}
				newState = s;
			}

			this.combinedState = newState;
			// The comparison runs over this channel's bandwidth, so only the bits that belong to
			// the channel count.
			if (!this.combinedState.equals(this.bandwidth, oldState)) {
				manager.setDirty();
				this.notifyListeners();

				// The ComputerCraft hook is reached only when that mod is loaded; it receives the
				// bandwidth, channel name and state as a string of 0s and 1s.
				if (ModList.get().isLoaded("computercraft")) {
					final String bin = WirelessSignalManager.toBinaryString(this.bandwidth, this.combinedState);
					BetterTilesCCIntegration.dispatchSignalEvent(this.bandwidth, this.name, bin);
				}
			}
		}

		public void notifyListeners() {
			// Iterates over a snapshot so a listener may subscribe or unsubscribe during its
			// callback without a ConcurrentModificationException.
			for (final IWirelessReceiver r : new ArrayList<>(this.listeners)) {
				try {
					r.onWirelessSignalUpdate(this.combinedState);
				}
				catch (final Throwable t) {
					BetterTilesMod.LOGGER.error("Failed to notify wireless receiver on channel {}", this.name, t);
				}
			}
		}
	}

	/**
	 * Creates the bandwidth map and the channel entry as needed; callers use this only after
	 * rejecting null or empty channel names.
	 */
	private ChannelData getOrCreateChannel(final int bandwidth, final String channel) {
		return this.channels.computeIfAbsent(bandwidth, k -> new HashMap<>())
				.computeIfAbsent(channel, k -> new ChannelData(bandwidth, channel));
	}

	/**
	 * Registers a live listener and returns the current combined state so the caller can
	 * initialise itself; an empty or null channel name registers nothing and yields a fresh
	 * all-off state.
	 */
	public SignalState subscribe(final int bandwidth, final String channel, final IWirelessReceiver receiver) {
		if (channel == null || channel.isEmpty()) {
			return SignalState.create(bandwidth);
		}
		final ChannelData data = this.getOrCreateChannel(bandwidth, channel);
		data.listeners.add(receiver);
		return data.combinedState;
	}

	/**
	 * Removes the listener, then drops the channel once it has no listeners, outputs, override or
	 * registered receivers.
	 */
	public void unsubscribe(final int bandwidth, final String channel, final IWirelessReceiver receiver) {
		if (channel == null || channel.isEmpty()) {
			return;
		}
		final Map<String, ChannelData> map = this.channels.get(bandwidth);
		if (map != null) {
			final ChannelData data = map.get(channel);
			if (data != null) {
				data.listeners.remove(receiver);
				if (data.listeners.isEmpty() && data.activeOutputs.isEmpty() && data.forcedOverride == null
						&& data.receiverLocations.isEmpty()) {
					map.remove(channel);
					this.setDirty();
				}
			}
		}
	}

	/**
	 * Overload without a position; any location already recorded for this output id is left
	 * unchanged.
	 */
	public void setOutput(final int bandwidth, final String channel, final String outputId, final SignalState state) {
		this.setOutput(bandwidth, channel, outputId, state, null, null);
	}

	/**
	 * Stores or replaces one transmitter's state under its id and recomputes the channel; a null
	 * state counts as all-off, so the output still takes part but contributes no bits.
	 */
	public void setOutput(final int bandwidth, final String channel, final String outputId, final SignalState state,
			final BlockPos pos, final ResourceLocation dimension) {
		if (channel == null || channel.isEmpty() || outputId == null) {
			return;
		}
		final ChannelData data = this.getOrCreateChannel(bandwidth, channel);
		data.activeOutputs.put(outputId, state != null ? state : SignalState.create(bandwidth));
		// A location is recorded only when both position and dimension are given.
		if (pos != null && dimension != null) {
			data.outputLocations.put(outputId, new StructureChannelLocation(pos, dimension, "Передатчик"));
		}
		data.recompute(this);
	}

	/**
	 * Drops one transmitter and its location, recomputing first so listeners see the reduced state
	 * before an empty channel is discarded.
	 */
	public void removeOutput(final int bandwidth, final String channel, final String outputId) {
		if (channel == null || channel.isEmpty() || outputId == null) {
			return;
		}
		final Map<String, ChannelData> map = this.channels.get(bandwidth);
		if (map != null) {
			final ChannelData data = map.get(channel);
			if (data != null) {
				data.activeOutputs.remove(outputId);
				data.outputLocations.remove(outputId);
				data.recompute(this);

				if (data.listeners.isEmpty() && data.activeOutputs.isEmpty() && data.forcedOverride == null
						&& data.receiverLocations.isEmpty()) {
					map.remove(channel);
					this.setDirty();
				}
			}
		}
	}

	/**
	 * Records a receiver's position for getLocations only; it does not subscribe it to updates,
	 * and a call missing any argument is ignored.
	 */
	public void registerReceiver(final int bandwidth, final String channel, final String receiverId, final BlockPos pos,
			final ResourceLocation dimension) {
		if (channel == null || channel.isEmpty() || receiverId == null || pos == null || dimension == null) {
			return;
		}
		final ChannelData data = this.getOrCreateChannel(bandwidth, channel);
		data.receiverLocations.put(receiverId, new StructureChannelLocation(pos, dimension, "Приёмник"));
		this.setDirty();
	}

	/**
	 * Forgets a receiver position and marks the data dirty whenever the channel existed,
	 * discarding the channel if nothing else keeps it alive.
	 */
	public void unregisterReceiver(final int bandwidth, final String channel, final String receiverId) {
		if (channel == null || channel.isEmpty() || receiverId == null) {
			return;
		}
		final Map<String, ChannelData> map = this.channels.get(bandwidth);
		if (map != null) {
			final ChannelData data = map.get(channel);
			if (data != null) {
				data.receiverLocations.remove(receiverId);
				if (data.listeners.isEmpty() && data.activeOutputs.isEmpty() && data.forcedOverride == null
						&& data.receiverLocations.isEmpty()) {
					map.remove(channel);
				}
				this.setDirty();
			}
		}
	}

	/**
	 * Returns a new list with the output locations first, then the receiver locations; unknown or
	 * empty channels give an empty list.
	 */
	public List<StructureChannelLocation> getLocations(final int bandwidth, final String channel) {
		if (channel == null || channel.isEmpty()) {
			return Collections.emptyList();
		}
		final Map<String, ChannelData> map = this.channels.get(bandwidth);
		if (map == null) {
			return Collections.emptyList();
		}
		final ChannelData data = map.get(channel);
		if (data == null) {
			return Collections.emptyList();
		}

		final List<StructureChannelLocation> list = new ArrayList<>();
		list.addAll(data.outputLocations.values());
		list.addAll(data.receiverLocations.values());
		return list;
	}

	/**
	 * Returns the live ChannelData, or null when the bandwidth or channel is absent; unlike the
	 * other lookups this does not check for an empty name.
	 */
	public ChannelData getChannelData(final int bandwidth, final String channel) {
		final Map<String, ChannelData> map = this.channels.get(bandwidth);
		return map != null ? map.get(channel) : null;
	}

	/**
	 * Falls back to a fresh all-off state for empty names and unknown channels, so callers never
	 * receive null.
	 */
	public SignalState getCombinedState(final int bandwidth, final String channel) {
		if (channel == null || channel.isEmpty()) {
			return SignalState.create(bandwidth);
		}
		final Map<String, ChannelData> map = this.channels.get(bandwidth);
		if (map != null) {
			final ChannelData data = map.get(channel);
			if (data != null) {
				return data.combinedState;
			}
		}
		return SignalState.create(bandwidth);
	}

	/**
	 * Forces the channel to a fixed state regardless of outputs, creating the channel if needed; a
	 * null state forces all bits off.
	 */
	public void setOverride(final int bandwidth, final String channel, final SignalState state) {
		if (channel == null || channel.isEmpty()) {
			return;
		}
		final ChannelData data = this.getOrCreateChannel(bandwidth, channel);
		data.forcedOverride = state != null ? state : SignalState.create(bandwidth);
		data.recompute(this);
		this.setDirty();
	}

	/**
	 * Clears the override so the OR of the outputs applies again; the removal check here leaves
	 * out the override because it was just set to null.
	 */
	public void resetOverride(final int bandwidth, final String channel) {
		if (channel == null || channel.isEmpty()) {
			return;
		}
		final Map<String, ChannelData> map = this.channels.get(bandwidth);
		if (map != null) {
			final ChannelData data = map.get(channel);
			if (data != null) {
				data.forcedOverride = null;
				data.recompute(this);
				if (data.listeners.isEmpty() && data.activeOutputs.isEmpty() && data.receiverLocations.isEmpty()) {
					map.remove(channel);
				}
				this.setDirty();
			}
		}
	}

	/**
	 * Returns a new set, so callers can iterate it while channels are added or removed.
	 */
	public Set<String> getChannelNames(final int bandwidth) {
		final Map<String, ChannelData> map = this.channels.get(bandwidth);
		return map != null ? new HashSet<>(map.keySet()) : Collections.emptySet();
	}

	/**
	 * True only when the channel exists and currently has a forced override.
	 */
	public boolean hasOverride(final int bandwidth, final String channel) {
		if (channel == null || channel.isEmpty()) {
			return false;
		}
		final Map<String, ChannelData> map = this.channels.get(bandwidth);
		if (map != null) {
			final ChannelData data = map.get(channel);
			return data != null && data.forcedOverride != null;
		}
		return false;
	}

	/**
	 * Character i sets bit i, so at bandwidth 4 the string "1010" turns on bits 0 and 2; a wrong
	 * length or any character other than 0 or 1 throws.
	 */
	public static SignalState parseBinary(final int bandwidth, final String binary) throws IllegalArgumentException {
		if (binary == null || binary.length() != bandwidth) {
			throw new IllegalArgumentException("Expected " + bandwidth + " binary digits (0 or 1), got "
					+ (binary == null ? "null" : binary.length()));
		}
		SignalState state = SignalState.create(bandwidth);
		for (int i = 0; i < bandwidth; ++i) {
			final char c = binary.charAt(i);
			if (c == '1') {
				state = state.set(i, true);
			}
			else {
				if (c != '0') {
					throw new IllegalArgumentException(
							"Invalid binary character '" + c + "' at position " + i + ". Must be '0' or '1'");
				}
				state = state.set(i, false);
			}
		}
		return state;
	}

	/**
	 * Inverse of parseBinary, writing bit 0 first; a null state prints bandwidth zeros.
	 */
	public static String toBinaryString(final int bandwidth, final SignalState state) {
		if (state == null) {
			return "0".repeat(bandwidth);
		}
		final StringBuilder sb = new StringBuilder(bandwidth);
		for (int i = 0; i < bandwidth; ++i) {
			sb.append(state.is(i) ? '1' : '0');
		}
		return sb.toString();
	}

	/**
	 * Resolves the manager for server-side levels only; client levels, or a level with no server,
	 * yield null.
	 */
	public static WirelessSignalManager get(final Level level) {
		if (level instanceof final ServerLevel serverLevel) {
			return get(serverLevel.getServer());
		}
		if (level != null && !level.isClientSide()) {
			final var server = level.getServer();
			if (server != null) {
				return get(server);
			}
		}
		return null;
	}

	/**
	 * Stored in the overworld's data storage under one fixed name, so every dimension shares a
	 * single manager.
	 */
	public static WirelessSignalManager get(final MinecraftServer server) {
		if (server == null) {
			return null;
		}
		return server.overworld().getDataStorage().computeIfAbsent(
				new SavedData.Factory<>(WirelessSignalManager::new, WirelessSignalManager::load, null),
				"bettertiles_wireless");
	}

	/**
	 * Rebuilds channels from the list written by save; in NBT, 9 is the list tag type and 10 the
	 * compound tag type.
	 */
	public static WirelessSignalManager load(final CompoundTag nbt, final HolderLookup.Provider provider) {
		final WirelessSignalManager manager = new WirelessSignalManager();
		if (nbt.contains("channels", 9)) {
			final ListTag list = nbt.getList("channels", 10);
			for (int i = 0; i < list.size(); ++i) {
				final CompoundTag cdTag = list.getCompound(i);
				final int bw = cdTag.getInt("bw");
				final String ch = cdTag.getString("ch");
				final ChannelData data = manager.getOrCreateChannel(bw, ch);

				if (cdTag.contains("state")) {
					// Restoring the last saved state before recompute means an unchanged channel
					// produces no dirty flag or events on load.
					data.combinedState = data.combinedState.load(cdTag.get("state"));
				}

				// Load outputs
				if (cdTag.contains("outputs", 9)) {
					final ListTag outputsList = cdTag.getList("outputs", 10);
					for (int j = 0; j < outputsList.size(); ++j) {
						final CompoundTag outTag = outputsList.getCompound(j);
						final String id = outTag.getString("id");
						SignalState s = SignalState.create(bw);
						if (outTag.contains("s")) {
							s = s.load(outTag.get("s"));
						}

						data.activeOutputs.put(id, s);
						// Only the x key and dimension are checked before y and z are read; a
						// dimension string that fails to parse skips the location but keeps the
						// output state.
						if (outTag.contains("x") && outTag.contains("dim")) {
							final ResourceLocation d = ResourceLocation.tryParse(outTag.getString("dim"));
							if (d != null) {
								data.outputLocations.put(id,
										new StructureChannelLocation(
												new BlockPos(outTag.getInt("x"), outTag.getInt("y"), outTag.getInt("z")),
												d, "Передатчик"));
							}
						}
					}
				}

				// Load receivers
				if (cdTag.contains("receivers", 9)) {
					final ListTag receiversList = cdTag.getList("receivers", 10);
					for (int j = 0; j < receiversList.size(); ++j) {
						final CompoundTag recTag = receiversList.getCompound(j);
						final String rId = recTag.getString("id");
						if (recTag.contains("x") && recTag.contains("dim")) {
							final ResourceLocation d = ResourceLocation.tryParse(recTag.getString("dim"));
							if (d != null) {
								data.receiverLocations.put(rId,
										new StructureChannelLocation(
												new BlockPos(recTag.getInt("x"), recTag.getInt("y"), recTag.getInt("z")),
												d, "Приёмник"));
							}
						}
					}
				}

				if (cdTag.contains("override")) {
					final SignalState ov = SignalState.create(bw);
					data.forcedOverride = ov.load(cdTag.get("override"));
				}

				// Derives the combined state from the loaded outputs or override; no listeners
				// exist yet, so only the dirty flag and the ComputerCraft event can result.
				data.recompute(manager);
			}
		}
		return manager;
	}

	/**
	 * Writes one compound per channel with bandwidth, name, state, optional override, outputs and
	 * receivers.
	 */
	@Override
	public CompoundTag save(final CompoundTag tag, final HolderLookup.Provider provider) {
		final ListTag list = new ListTag();
		for (final var bEntry : this.channels.entrySet()) {
			final int bandwidth = bEntry.getKey();
			for (final ChannelData cd : bEntry.getValue().values()) {
				// Skips channels with no outputs, no override, an all-off state and no receivers,
				// so channels held only by listeners are not persisted.
				if (cd.activeOutputs.isEmpty() && cd.forcedOverride == null
						&& cd.combinedState.equals(bandwidth, SignalState.create(bandwidth))
						&& cd.receiverLocations.isEmpty())
					continue;

				final CompoundTag cdTag = new CompoundTag();
				cdTag.putInt("bw", bandwidth);
				cdTag.putString("ch", cd.name);
				cdTag.put("state", cd.combinedState.save());
				if (cd.forcedOverride != null)
					cdTag.put("override", cd.forcedOverride.save());

				// Save outputs
				final ListTag outputsList = new ListTag();
				for (final var outEntry : cd.activeOutputs.entrySet()) {
					final CompoundTag outTag = new CompoundTag();
					outTag.putString("id", outEntry.getKey());
					outTag.put("s", outEntry.getValue().save());
					// Outputs without a recorded location are saved with their state alone and
					// come back without a location.
					final StructureChannelLocation loc = cd.outputLocations.get(outEntry.getKey());
					if (loc != null && loc.pos() != null && loc.dimension() != null) {
						outTag.putInt("x", loc.pos().getX());
						outTag.putInt("y", loc.pos().getY());
						outTag.putInt("z", loc.pos().getZ());
						outTag.putString("dim", loc.dimension().toString());
					}
					outputsList.add(outTag);
				}
				cdTag.put("outputs", outputsList);

				// Save receivers
				if (!cd.receiverLocations.isEmpty()) {
					final ListTag receiversList = new ListTag();
					for (final var recEntry : cd.receiverLocations.entrySet()) {
						final StructureChannelLocation loc = recEntry.getValue();
						// Receiver entries lacking a position or dimension are left out, matching
						// load, which needs both.
						if (loc == null || loc.pos() == null || loc.dimension() == null) continue;
						final CompoundTag recTag = new CompoundTag();
						recTag.putString("id", recEntry.getKey());
						recTag.putInt("x", loc.pos().getX());
						recTag.putInt("y", loc.pos().getY());
						recTag.putInt("z", loc.pos().getZ());
						recTag.putString("dim", loc.dimension().toString());
						receiversList.add(recTag);
					}
					cdTag.put("receivers", receiversList);
				}

				list.add(cdTag);
			}
		}
		tag.put("channels", list);
		return tag;
	}
}
