/*
 * A one-bit signal output structure that, on the server, fills a cuboid of world blocks with
 * redstone blocks when its signal goes high. If linked is set, it also removes those redstone
 * blocks when the signal goes low. Both overwriteState and changed lead to checkStateTransition,
 * which compares the signal with previousState so each edge triggers one fill. The cuboid's
 * corners are posFrom and posTo: strings of three axis values, where "~" marks an offset from the
 * structure's position. linked, the corners and previousState are stored in NBT, so an edge
 * handled before a reload is not handled again afterwards.
 */
package net.zalrivik.bettertiles.structure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.zalrivik.bettertiles.BetterTilesMod;

import team.creative.creativecore.client.render.box.RenderBox;
import team.creative.creativecore.common.util.math.base.Axis;
import team.creative.creativecore.common.util.math.base.Facing;
import team.creative.littletiles.LittleTilesRegistry;
import team.creative.littletiles.client.render.tile.LittleRenderBox;
import team.creative.littletiles.common.block.little.tile.group.LittleGroup;
import team.creative.littletiles.common.block.little.tile.parent.IStructureParentCollection;
import team.creative.littletiles.common.grid.LittleGrid;
import team.creative.littletiles.common.math.box.LittleBox;
import team.creative.littletiles.common.math.box.SurroundingBox;
import team.creative.littletiles.common.placement.box.LittlePlaceBox;
import team.creative.littletiles.common.structure.attribute.LittleAttributeBuilder;
import team.creative.littletiles.common.structure.signal.SignalState;
import team.creative.littletiles.common.structure.signal.component.SignalComponentType;
import team.creative.littletiles.common.structure.type.premade.signal.LittleSignalOutput;

public class LittleRedstonePlacer extends LittleSignalOutput {

    /**
     * When false, a falling edge leaves placed redstone blocks in the world.
     */
    private boolean linked = false;
    /**
     * Corner strings, for example "~1 ~ -20". An empty or malformed string makes parseCoordinate
     * return null, and then executeFill does nothing.
     */
    private String posFrom = "";
    private String posTo = "";
    /**
     * The last signal level seen; edge detection depends on it. It is saved as "activeState".
     */
    private boolean previousState = false;

    public LittleRedstonePlacer(LittleSignalOutput.LittleStructureTypeOutput type, IStructureParentCollection parent) {
        super(type, parent);
        // Uses the same ARGB value that getDefaultColor returns and that render and the item
        // preview use.
        color = 0xFF8C1015;
    }

    public int getDefaultColor() {
        return 0xFF8C1015;
    }

    public boolean isLinked() {
        return linked;
    }

    public void setLinked(boolean linked) {
        this.linked = linked;
    }

    public String getPosFrom() {
        // The getters and setters turn null into "" so callers always receive a string.
        return posFrom != null ? posFrom : "";
    }

    public void setPosFrom(String posFrom) {
        this.posFrom = posFrom != null ? posFrom : "";
    }

    public String getPosTo() {
        return posTo != null ? posTo : "";
    }

    public void setPosTo(String posTo) {
        this.posTo = posTo != null ? posTo : "";
    }

    public boolean getPreviousState() {
        return previousState;
    }

    public void setPreviousState(boolean state) {
        this.previousState = state;
    }

    public SignalComponentType getComponentType() {
        return SignalComponentType.OUTPUT;
    }

    @Override
    public int getBandwidth() {
        return 1;
    }

    @Override
    public void overwriteState(SignalState state) {
        super.overwriteState(state);
        // Both state entry points call checkStateTransition after the superclass has updated the
        // state, so getState already holds the new value.
        checkStateTransition();
    }

    @Override
    public void changed() {
        super.changed();
        checkStateTransition();
    }

    private void checkStateTransition() {
        // Returns early on the client, or when the structure is not yet attached to a block in a
        // level.
        if (this.isClient() || mainBlock == null || mainBlock.getLevel() == null) {
            return;
        }

        Level level = mainBlock.getLevel();
        if (level.isClientSide()) {
            return;
        }

        // The signal counts as high if any bit is set. A null state counts as low.
        boolean isHigh = getState() != null && getState().any();

        // previousState is updated before the fill runs, so a fill aborted by bad coordinates is
        // not retried until the next rise. Example: 0→1 fills; 1→1 does nothing; 1→0 clears only
        // when linked.
        if (!previousState && isHigh) {
            previousState = true;
            executeFill(level, true);
        } else if (previousState && !isHigh) {
            previousState = false;
            if (linked) {
                executeFill(level, false);
            }
        }
    }

    /**
     * Example: with origin (10, 64, -5), "~1 70 ~" gives (11, 70, -5). Returns null for null or
     * blank text, a null origin, a token count other than three, or any token that is not an
     * integer, such as "~1.5".
     */
    public static BlockPos parseCoordinate(String coordinate, BlockPos origin) {
        if (coordinate == null || coordinate.isBlank() || origin == null) {
            return null;
        }

        String[] parts = coordinate.trim().split("\\s+");
        if (parts.length != 3) {
            return null;
        }

        try {
            int x = parseAxis(parts[0], origin.getX());
            int y = parseAxis(parts[1], origin.getY());
            int z = parseAxis(parts[2], origin.getZ());
            return new BlockPos(x, y, z);
        } catch (Exception e) {
            return null;
        }
    }

    private static int parseAxis(String part, int originVal) {
        if (part.startsWith("~")) {
            String sub = part.substring(1);
            // A bare "~" means offset 0. "~-2" means two less than the origin.
            int offset = sub.isEmpty() ? 0 : Integer.parseInt(sub);
            return originVal + offset;
        } else {
            return Integer.parseInt(part);
        }
    }

    private void executeFill(Level level, boolean fillWithRedstone) {
        // The structure's own position is preferred. The main block's position is the fallback.
        BlockPos origin = getStructurePos();
        if (origin == null && mainBlock != null) {
            origin = mainBlock.getPos();
        }
        if (origin == null) {
            return;
        }

        BlockPos p1 = parseCoordinate(posFrom, origin);
        BlockPos p2 = parseCoordinate(posTo, origin);

        if (p1 == null || p2 == null) {
            return;
        }

        int minX = Math.min(p1.getX(), p2.getX());
        int minY = Math.min(p1.getY(), p2.getY());
        int minZ = Math.min(p1.getZ(), p2.getZ());
        int maxX = Math.max(p1.getX(), p2.getX());
        int maxY = Math.max(p1.getY(), p2.getY());
        int maxZ = Math.max(p1.getZ(), p2.getZ());

        // The volume is computed as a long because far-apart corners can overflow int. Example:
        // corners (0,0,0) and (31,31,31) give 32×32×32 = 32768, which is allowed; one more block
        // along any axis is rejected.
        long volume = (long) (maxX - minX + 1) * (maxY - minY + 1) * (maxZ - minZ + 1);

        if (volume <= 0 || volume > 32768) {
            BetterTilesMod.LOGGER.warn("RedstonePlacer at {} fill volume {} exceeds 32768 safety limit or is invalid", origin, volume);
            return;
        }

        if (fillWithRedstone) {
            for (int x = minX; x <= maxX; x++) {
                for (int y = minY; y <= maxY; y++) {
                    for (int z = minZ; z <= maxZ; z++) {
                        BlockPos targetPos = new BlockPos(x, y, z);
                        // Positions in unloaded chunks are skipped. Flag 3 asks for neighbour
                        // updates and sends the change to clients.
                        if (level.hasChunkAt(targetPos)) {
                            level.setBlock(targetPos, Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
                        }
                    }
                }
            }
        } else {
            for (int x = minX; x <= maxX; x++) {
                for (int y = minY; y <= maxY; y++) {
                    for (int z = minZ; z <= maxZ; z++) {
                        BlockPos targetPos = new BlockPos(x, y, z);
                        // Clearing removes only redstone blocks, so anything else now in the
                        // cuboid stays.
                        if (level.hasChunkAt(targetPos) && level.getBlockState(targetPos).is(Blocks.REDSTONE_BLOCK)) {
                            level.setBlock(targetPos, Blocks.AIR.defaultBlockState(), 3);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void loadExtra(CompoundTag nbt, HolderLookup.Provider provider) {
        super.loadExtra(nbt, provider);
        // Uses the same keys that saveExtra writes.
        this.linked = nbt.getBoolean("linked");
        this.posFrom = nbt.getString("from");
        this.posTo = nbt.getString("to");
        this.previousState = nbt.getBoolean("activeState");
    }

    @Override
    protected void saveExtra(CompoundTag nbt, HolderLookup.Provider provider) {
        super.saveExtra(nbt, provider);
        nbt.putBoolean("linked", this.linked);
        nbt.putString("from", this.posFrom != null ? this.posFrom : "");
        nbt.putString("to", this.posTo != null ? this.posTo : "");
        nbt.putBoolean("activeState", this.previousState);
    }

    @Override
    public void load(CompoundTag nbt, HolderLookup.Provider provider) {
        // Overwrites a field only when its key is present, so a missing key keeps the current
        // value. activeState is not read here.
        super.load(nbt, provider);
        if (nbt.contains("linked")) {
            this.linked = nbt.getBoolean("linked");
        }
        if (nbt.contains("from")) {
            this.posFrom = nbt.getString("from");
        }
        if (nbt.contains("to")) {
            this.posTo = nbt.getString("to");
        }
    }

    /**
     * Left empty, so no per-face geometry is added.
     */
    public void renderFace(Facing facing, LittleGrid grid, LittleBox box, int plane, Axis axis1, Axis axis2, Axis clickedAxis, boolean front, boolean outside, List<LittleRenderBox> cubes) {}

    /**
     * Adds one box covering bc, in the CLEAN block state tinted with the placer colour.
     * allowOverlap lets it overlap other boxes.
     */
    public void render(SurroundingBox box, LittleBox bc, List<LittleRenderBox> cubes) {
        LittleRenderBox cube = new LittleRenderBox(
            box.getGrid(),
            bc,
            LittleTilesRegistry.CLEAN.value().defaultBlockState()
        );
        cube.setColor(0xFF8C1015);
        cube.allowOverlap = true;
        cubes.add(cube);
    }

    public boolean hasWrenchInfo() {
        return true;
    }

    /**
     * The first line shows previousState as 1 or 0, then linked and the raw corner strings.
     */
    public List<Component> wrenchInfo() {
        List<Component> list = new ArrayList<>();
        list.add(Component.literal("Redstone Placer [" + (previousState ? "1" : "0") + "]"));
        list.add(Component.literal("Linked: " + linked));
        list.add(Component.literal("From: " + (posFrom != null ? posFrom : "")));
        list.add(Component.literal("To: " + (posTo != null ? posTo : "")));
        return list;
    }

    /**
     * The type object for placers. Its signal methods are inert stubs, and getBandwidth returns 1
     * whatever bandwidth the constructor receives.
     */
    public static class LittleStructureTypeRedstonePlacer extends LittleSignalOutput.LittleStructureTypeOutput {

        public <T extends LittleRedstonePlacer> LittleStructureTypeRedstonePlacer(String id, Class<T> clazz, BiFunction<? extends LittleSignalOutput.LittleStructureTypeOutput, IStructureParentCollection, T> function, LittleAttributeBuilder attribute, String creator, int bandwidth) {
            // The raw BiFunction cast bridges the generic parameter types to the superclass
            // constructor.
            super(id, clazz, (BiFunction) function, attribute, creator, bandwidth);
            this.setItemTexture();
        }

        public boolean hasCustomTab() {
            return true;
        }

        @Override
        public List<LittlePlaceBox> getSpecialBoxes(LittleGroup previews) {
            return Collections.emptyList();
        }

        @OnlyIn(Dist.CLIENT)
        public List<RenderBox> getItemPreview(LittleGroup previews, boolean clean) {
            // s is a half-width. The box spans x from 0 to 2s (0.2275), and y and z from 0.5−s to
            // 0.5+s, which makes a thin square plate centred on one face.
            float s = 0.11375F;
            List<RenderBox> cubes = new ArrayList<>();
            cubes.add(new RenderBox(0, 0.5F - s, 0.5F - s, s * 2, 0.5F + s, 0.5F + s, LittleTilesRegistry.CLEAN.value())
                .setColor(0xFF8C1015));
            return cubes;
        }

        public int getBandwidth() {
            return 1;
        }

        public void changed() {}

        public SignalState getState() {
            return null;
        }

        public void overwriteState(SignalState state) {}

        public SignalComponentType getComponentType() {
            return SignalComponentType.OUTPUT;
        }
    }
}
