/*
 * Makes a little-tiles signal output that publishes its own signal state to a channel of the
 * WirelessSignalManager instead of driving wired neighbours. The state is pushed through setOutput
 * on the first server tick and again after every overwriteState and changed call, always keyed by
 * bandwidth, channel and this output's id. Changing the channel, through the setter or by loading
 * NBT, removes the output under the old channel before setting it under the new one. Destroying
 * the structure removes the output.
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
import team.creative.littletiles.common.structure.attribute.LittleAttributeBuilder;
import team.creative.littletiles.common.structure.signal.SignalState;
import team.creative.littletiles.common.structure.signal.component.ISignalStructureBase;
import team.creative.littletiles.common.structure.signal.component.SignalComponentType;
import team.creative.littletiles.common.structure.type.premade.signal.LittleSignalOutput;

public class LittleWirelessOutput extends LittleSignalOutput implements IWirelessStructure {

    /**
     * Channel key for publishing; the setter and loadExtra never leave it null, and an empty
     * string stands for no channel.
     */
    private String channel = "";
    /**
     * Fallback id used only when mainBlock has no position. loadExtra always replaces it, with the
     * stored "bt_uuid" or a new random UUID.
     */
    private String uniqueId;
    /**
     * Set by the first server-side tick and cleared by structureDestroyed. It gates the first
     * publish in tick and the channel moves in the setter and loadExtra; updateWirelessOutput
     * itself publishes whether or not it is set.
     */
    private boolean registered = false;

    public LittleWirelessOutput(LittleStructureTypeOutput type, IStructureParentCollection mainBlock) {
        super(type, mainBlock);
        this.uniqueId = UUID.randomUUID().toString();
    }

    /**
     * Builds the id from the block position and structure index when a position exists, for
     * example "10_64_-3_2" for a block at (10, 64, -3) with index 2. This lets removeOutput and
     * setOutput address the same entry across reloads.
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
                    manager.removeOutput(getBandwidth(), this.channel, getUniqueId());
                    this.channel = safeChannel;
                    manager.setOutput(getBandwidth(), this.channel, getUniqueId(), getState(), mainBlock.getPos(),
                            level.dimension().location());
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
        return false;
    }

    /**
     * Central publish path, run only where the level is server-side. The current channel and
     * getState() are sent with the position and dimension, so a call after any state change
     * replaces the manager's copy for this id.
     */
    private void updateWirelessOutput() {
        if (!isClient() && mainBlock != null && mainBlock.getLevel() != null) {
            Level level = mainBlock.getLevel();
            if (!level.isClientSide()) {
                WirelessSignalManager manager = WirelessSignalManager.get(level);
                if (manager != null) {
                    manager.setOutput(getBandwidth(), this.channel, getUniqueId(), getState(), mainBlock.getPos(),
                            level.dimension().location());
                }
            }
        }
    }

    @Override
    public void overwriteState(SignalState state) {
        super.overwriteState(state);
        updateWirelessOutput();
    }

    @Override
    public void changed() {
        super.changed();
        updateWirelessOutput();
    }

    @Override
    public void tick() {
        super.tick();
        if (!this.registered && !isClient() && mainBlock != null && mainBlock.getLevel() != null) {
            Level level = mainBlock.getLevel();
            if (!level.isClientSide()) {
                this.registered = true;
                updateWirelessOutput();
            }
        }
    }

    @Override
    public void structureDestroyed() {
        super.structureDestroyed();
        if (!isClient() && mainBlock != null && mainBlock.getLevel() != null) {
            Level level = mainBlock.getLevel();
            if (!level.isClientSide()) {
                WirelessSignalManager manager = WirelessSignalManager.get(level);
                if (manager != null) {
                    manager.removeOutput(getBandwidth(), this.channel, getUniqueId());
                }
            }
        }
        this.registered = false;
    }

    /**
     * The wired connection hooks all refuse or do nothing, so this output only reaches receivers
     * through the manager.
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
        if (nbt.contains("bt_uuid")) {
            this.uniqueId = nbt.getString("bt_uuid");
        } else {
            this.uniqueId = UUID.randomUUID().toString();
        }

        if (!Objects.equals(oldChannel, this.channel)) {
            if (this.registered && !isClient() && mainBlock != null && mainBlock.getLevel() != null) {
                Level level = mainBlock.getLevel();
                if (!level.isClientSide()) {
                    WirelessSignalManager manager = WirelessSignalManager.get(level);
                    if (manager != null) {
                        manager.removeOutput(getBandwidth(), oldChannel, getUniqueId());
                        manager.setOutput(getBandwidth(), this.channel, getUniqueId(), getState(), mainBlock.getPos(),
                                level.dimension().location());
                    }
                }
            }
        }
    }

    @Override
    protected void saveExtra(CompoundTag nbt, HolderLookup.Provider provider) {
        super.saveExtra(nbt, provider);
        nbt.putString("channel", this.channel != null ? this.channel : "");
        // Stores getUniqueId(), which is the position-based id whenever a position is known.
        nbt.putString("bt_uuid", this.getUniqueId());
    }

    /**
     * Adds the channel to the base info, for example "Channel:[base]".
     */
    public List<Component> wrenchInfo() {
        List<Component> list = new ArrayList<>();
        list.add(Component.literal(info()));
        list.add(Component.literal("Channel:[" + (channel != null ? channel : "") + "]"));
        return list;
    }

    /**
     * Structure type for the wireless output. Its raw BiFunction cast and its placement and
     * preview logic match the input type; only the tint 0xFFFFA500 and the OUTPUT component type
     * differ.
     */
    public static class LittleStructureTypeWirelessOutput extends LittleStructureTypeOutput {

        public <T extends LittleWirelessOutput> LittleStructureTypeWirelessOutput(String id, Class<T> structureClass, BiFunction<? extends LittleStructureTypeOutput, IStructureParentCollection, T> factory, LittleAttributeBuilder attribute, String modid, int bandwidth) {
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
            result.add(new LittlePlaceBoxFacing(box, facing, 0xFFFFA500));
            return result;
        }

        @OnlyIn(Dist.CLIENT)
        public List<RenderBox> getItemPreview(LittleGroup previews, boolean translucent) {
            // Same sizing as the input preview: bandwidth 1 gives (1/32 + 0.05) * 1.4 ≈ 0.11375,
            // so the main box reaches x ≈ 0.2275 and the cap reaches x ≈ 0.284.
            float size = (float) ((Math.sqrt(bandwidth) * 1 / 32D + 0.05) * 1.4);
            List<RenderBox> cubes = new ArrayList<>();
            cubes.add(new RenderBox(0, 0.5F - size, 0.5F - size, size * 2F, 0.5F + size, 0.5F + size, LittleTilesRegistry.CLEAN.value()).setColor(getColor(previews)));
            cubes.add(new RenderBox(size * 2, 0.5F - size, 0.5F - size, size * 2.5F, 0.5F + size, 0.5F + size, LittleTilesRegistry.CLEAN.value())
                    .setColor(0xFFFFA500));
            return cubes;
        }

        public int getBandwidth() {
            return bandwidth;
        }

        /**
         * Type-level versions of the state hooks. They do nothing or return null; getComponentType
         * marks the type as OUTPUT.
         */
        public void changed() {}
        public SignalState getState() { return null; }
        public void overwriteState(SignalState state) {}
        public SignalComponentType getComponentType() { return SignalComponentType.OUTPUT; }
    }
}
