/*
 * Makes a little-tiles signal input that takes its state from a channel of the
 * WirelessSignalManager instead of from wired neighbours. On its first server tick it registers as
 * a receiver and subscribes. The manager then pushes states through onWirelessSignalUpdate, which
 * stores the state and refreshes the parent structure. Changing the channel, through the setter or
 * by loading NBT, moves the registration from the old channel key to the new one. The registered
 * flag is shared by tick, the setter, load, unload and destroy: it makes registration happen once
 * per load and limits cleanup to registered instances.
 */
package net.zalrivik.bettertiles.structure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.zalrivik.bettertiles.BetterTilesMod;
import net.zalrivik.bettertiles.signal.IWirelessReceiver;
import net.zalrivik.bettertiles.signal.IWirelessStructure;
import net.zalrivik.bettertiles.signal.WirelessSignalManager;

import team.creative.creativecore.client.render.box.RenderBox;
import team.creative.creativecore.common.util.math.base.Facing;
import team.creative.littletiles.LittleTilesRegistry;
import team.creative.littletiles.common.block.little.tile.group.LittleGroup;
import team.creative.littletiles.common.block.little.tile.parent.IStructureParentCollection;
import team.creative.littletiles.common.grid.LittleGrid;
import team.creative.littletiles.common.math.box.LittleBox;
import team.creative.littletiles.common.placement.box.LittlePlaceBox;
import team.creative.littletiles.common.placement.box.LittlePlaceBoxFacing;
import team.creative.littletiles.common.structure.LittleStructure;
import team.creative.littletiles.common.structure.attribute.LittleAttributeBuilder;
import team.creative.littletiles.common.structure.signal.SignalState;
import team.creative.littletiles.common.structure.signal.component.ISignalStructureBase;
import team.creative.littletiles.common.structure.signal.component.SignalComponentType;
import team.creative.littletiles.common.structure.type.premade.signal.LittleSignalInput;

public class LittleWirelessInput extends LittleSignalInput implements IWirelessStructure, IWirelessReceiver {

    /**
     * Channel key under which this input registers together with its bandwidth; the setter and
     * loadExtra never leave it null, and an empty string stands for no channel.
     */
    private String channel = "";
    /**
     * Fallback id used only when mainBlock has no position; it starts as a random UUID and is
     * replaced by the stored "uid" on load.
     */
    private String uniqueId;
    /**
     * Set by the first server-side tick and cleared by unload and structureDestroyed, so the next
     * tick after a reload registers again; the setter and loadExtra only talk to the manager while
     * it is true.
     */
    private boolean registered = false;

    public LittleWirelessInput(LittleStructureTypeInput type, IStructureParentCollection mainBlock) {
        super(type, mainBlock);
        this.uniqueId = UUID.randomUUID().toString();
    }

    /**
     * Prefers an id built from the block position and structure index, so the same structure keeps
     * the same id across reloads: a block at (10, 64, -3) with index 2 gives "10_64_-3_2"; without
     * a position the lazily created UUID is used.
     */
    public String getUniqueId() {
        if (mainBlock != null && mainBlock.getPos() != null) {
            BlockPos p = mainBlock.getPos();
            return p.getX() + "_" + p.getY() + "_" + p.getZ() + "_" + getIndex();
        }
        if (this.uniqueId == null) {
            this.uniqueId = UUID.randomUUID().toString();
        }
        return this.uniqueId;
    }

    @Override
    public String bettertiles$getChannel() {
        return this.channel != null ? this.channel : "";
    }

    @Override
    public void bettertiles$setChannel(String newChannel) {
        String safeChannel = newChannel != null ? newChannel : "";
        if (Objects.equals(this.channel, safeChannel)) {
            return;
        }

        if (this.registered && !isClient() && mainBlock != null && mainBlock.getLevel() != null) {
            Level level = mainBlock.getLevel();
            if (!level.isClientSide()) {
                WirelessSignalManager manager = WirelessSignalManager.get(level);
                if (manager != null) {
                    manager.unsubscribe(getBandwidth(), this.channel, this);
                    manager.unregisterReceiver(getBandwidth(), this.channel, getUniqueId());
                    this.channel = safeChannel;
                    manager.registerReceiver(getBandwidth(), this.channel, getUniqueId(), mainBlock.getPos(),
                            level.dimension().location());
                    // subscribe may return the channel's current state; adopting it right away
                    // keeps this input from holding the old channel's value until the next push,
                    // and a null return leaves the local state as it is.
                    SignalState state = manager.subscribe(getBandwidth(), this.channel, this);
                    if (state != null) {
                        overwriteState(state);
                        changed();
                    }
                    return;
                }
            }
        }

        this.channel = safeChannel;
    }

    @Override
    public int bettertiles$getBandwidth() {
        return getBandwidth();
    }

    @Override
    public boolean bettertiles$isInput() {
        return true;
    }

    @Override
    public void onWirelessSignalUpdate(SignalState newState) {
        if (newState == null) {
            newState = SignalState.create(getBandwidth());
        }
        if (getState() != null && getState().equals(getBandwidth(), newState)) {
            return;
        }
        
        overwriteState(newState);
        changed();
        
        // Propagate the state change to the parent structure
        try {
            if (getParent() != null && getParent().getStructure() != null) {
                LittleStructure parent = getParent().getStructure();
                parent.updateStructure();
            }
        } catch (Throwable t) {
            BetterTilesMod.LOGGER.error("[BETILES-WIRELESS-INPUT] Error updating parent structure", t);
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (!this.registered && !isClient() && mainBlock != null && mainBlock.getLevel() != null) {
            Level level = mainBlock.getLevel();
            if (!level.isClientSide()) {
                // The flag is set before the manager lookup, so a null manager is not retried on
                // every later tick.
                this.registered = true;
                WirelessSignalManager manager = WirelessSignalManager.get(level);
                if (manager != null) {
                    manager.registerReceiver(getBandwidth(), this.channel, getUniqueId(), mainBlock.getPos(),
                            level.dimension().location());
                    SignalState state = manager.subscribe(getBandwidth(), this.channel, this);
                    if (state != null) {
                        overwriteState(state);
                        changed();
                    }
                }
            }
        }
    }

    @Override
    public void unload() {
        super.unload();
        // Unload only unsubscribes this listener and leaves the receiver entry registered;
        // structureDestroyed below also unregisters it.
        if (this.registered && !isClient() && mainBlock != null && mainBlock.getLevel() != null) {
            Level level = mainBlock.getLevel();
            if (!level.isClientSide()) {
                WirelessSignalManager manager = WirelessSignalManager.get(level);
                if (manager != null) {
                    manager.unsubscribe(getBandwidth(), this.channel, this);
                }
            }
        }
        this.registered = false;
    }

    @Override
    public void structureDestroyed() {
        super.structureDestroyed();
        if (this.registered && !isClient() && mainBlock != null && mainBlock.getLevel() != null) {
            Level level = mainBlock.getLevel();
            if (!level.isClientSide()) {
                WirelessSignalManager manager = WirelessSignalManager.get(level);
                if (manager != null) {
                    manager.unsubscribe(getBandwidth(), this.channel, this);
                    manager.unregisterReceiver(getBandwidth(), this.channel, getUniqueId());
                }
            }
        }
        this.registered = false;
    }

    /**
     * The wired connection hooks all refuse or do nothing, so no face connections form and the
     * state arrives only through the wireless callback.
     */
    public boolean canConnect(Facing facing) { return false; }
    public boolean compatible(ISignalStructureBase other) { return false; }
    public boolean connect(Facing facing, ISignalStructureBase base, LittleGrid grid, int distance, boolean oneSidedRenderer) { return false; }
    public void disconnect(Facing facing, ISignalStructureBase base) {}
    public Iterator<ISignalStructureBase> connections() { return Collections.emptyIterator(); }
    public void neighbourChanged() {}

    @Override
    protected void loadExtra(CompoundTag nbt, HolderLookup.Provider provider) {
        super.loadExtra(nbt, provider);
        if (faces != null) {
            Arrays.fill(faces, null);
        }
        String oldChannel = this.channel;
        if (nbt.contains("channel")) {
            this.channel = nbt.getString("channel");
        } else {
            this.channel = "";
        }
        if (nbt.contains("uid")) {
            this.uniqueId = nbt.getString("uid");
        }

        if (!Objects.equals(oldChannel, this.channel)) {
            if (this.registered && !isClient() && mainBlock != null && mainBlock.getLevel() != null) {
                Level level = mainBlock.getLevel();
                if (!level.isClientSide()) {
                    WirelessSignalManager manager = WirelessSignalManager.get(level);
                    if (manager != null) {
                        manager.unsubscribe(getBandwidth(), oldChannel, this);
                        manager.unregisterReceiver(getBandwidth(), oldChannel, getUniqueId());
                        manager.registerReceiver(getBandwidth(), this.channel, getUniqueId(), mainBlock.getPos(),
                                level.dimension().location());
                        SignalState state = manager.subscribe(getBandwidth(), this.channel, this);
                        if (state != null) {
                            overwriteState(state);
                            changed();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void saveExtra(CompoundTag nbt, HolderLookup.Provider provider) {
        super.saveExtra(nbt, provider);
        nbt.putString("channel", this.channel != null ? this.channel : "");
        // Stores getUniqueId(), which is the position-based id whenever a position is known, not
        // necessarily the random UUID field.
        nbt.putString("uid", this.getUniqueId());
    }

    /**
     * Adds the channel to the base info, for example "Channel:[base]"; an empty channel shows as
     * "Channel:[]".
     */
    public List<Component> wrenchInfo() {
        List<Component> list = new ArrayList<>();
        list.add(Component.literal(info()));
        list.add(Component.literal("Channel:[" + (channel != null ? channel : "") + "]"));
        return list;
    }

    /**
     * Structure type for the wireless input. The factory is cast to a raw BiFunction so the
     * subtype factory fits the superclass constructor's parameter type.
     */
    public static class LittleStructureTypeWirelessInput extends LittleStructureTypeInput {

        public <T extends LittleWirelessInput> LittleStructureTypeWirelessInput(String id, Class<T> structureClass, BiFunction<? extends LittleStructureTypeInput, IStructureParentCollection, T> factory, LittleAttributeBuilder attribute, String modid, int bandwidth) {
            super(id, structureClass, (BiFunction) factory, attribute, modid, bandwidth);
            setItemTexture();
        }

        public boolean hasCustomTab() {
            return true;
        }

        @Override
        public List<LittlePlaceBox> getSpecialBoxes(LittleGroup group) {
            List<LittlePlaceBox> result = super.getSpecialBoxes(group);
            Facing facing = (Facing) loadDirectional(group, "facing");
            LittleBox box = group.getSurroundingBox();
            result.add(new LittlePlaceBoxFacing(box, facing, 0xFF008EFF));
            return result;
        }

        @OnlyIn(Dist.CLIENT)
        public List<RenderBox> getItemPreview(LittleGroup previews, boolean translucent) {
            float size = (float) ((Math.sqrt(bandwidth) * 1 / 32D + 0.05) * 1.4);
            List<RenderBox> cubes = new ArrayList<>();
            cubes.add(new RenderBox(0, 0.5F - size, 0.5F - size, size * 2F, 0.5F + size, 0.5F + size, LittleTilesRegistry.CLEAN.value()).setColor(getColor(previews)));
            cubes.add(new RenderBox(size * 2, 0.5F - size, 0.5F - size, size * 2.5F, 0.5F + size, 0.5F + size, LittleTilesRegistry.CLEAN.value())
                    .setColor(0xFF008EFF));
            return cubes;
        }

        public int getBandwidth() {
            return bandwidth;
        }

        /**
         * Type-level versions of the state hooks. They do nothing or return null; only
         * getComponentType carries information, marking the type as INPUT.
         */
        public void changed() {}
        public SignalState getState() { return null; }
        public void overwriteState(SignalState state) {}
        public SignalComponentType getComponentType() { return SignalComponentType.INPUT; }
    }
}
