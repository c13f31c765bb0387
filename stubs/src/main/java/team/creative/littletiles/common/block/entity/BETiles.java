// Stand-in for LittleTiles' BETiles: the block entity of a tiles block, holding the structures placed in it and
// ticking those whose type ticks and drawing those whose type renders each frame. Its NBT holds each structure
// with its grid and tiles, in compounds keyed by index (so they come back the same through a Lua table).
package team.creative.littletiles.common.block.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import team.creative.creativecore.common.util.math.base.Facing;
import team.creative.littletiles.LittleTilesRegistry;
import team.creative.littletiles.client.render.block.BERenderManager;
import team.creative.littletiles.common.block.little.element.LittleElement;
import team.creative.littletiles.common.block.little.tile.LittleTile;
import team.creative.littletiles.common.block.little.tile.parent.IParentCollection;
import team.creative.littletiles.common.block.little.tile.parent.IStructureParentCollection;
import team.creative.littletiles.common.block.little.tile.parent.StructureParentCollection;
import team.creative.littletiles.common.grid.LittleGrid;
import team.creative.littletiles.common.math.box.LittleBox;
import team.creative.littletiles.common.structure.LittleStructure;
import team.creative.littletiles.common.structure.LittleStructureType;
import team.creative.littletiles.common.structure.attribute.LittleAttributeBuilder;
import team.creative.littletiles.common.structure.registry.LittleStructureRegistry;

public class BETiles extends BlockEntity {
    private final List<StructureParentCollection> parents = new ArrayList<>();
    public final BERenderManager render = new BERenderManager();
    /** What each side of the block is, for its neighbours' faces (nothing is solid in the stand-in). */
    public final Map<Facing, SideState> sideCache = new EnumMap<>(Facing.class);

    public BETiles(BlockPos pos, BlockState state) {
        super(LittleTilesRegistry.BE_TILES_TYPE, pos, state);
    }

    /** The tiles block entity at pos, made by placing a tiles block there if there is none. */
    public static BETiles getOrCreate(Level level, BlockPos pos) {
        if (!(level.getBlockEntity(pos) instanceof BETiles)) level.setBlock(pos, LittleTilesRegistry.BLOCK_TILES.defaultBlockState(), 3);
        return (BETiles) level.getBlockEntity(pos);
    }

    /** A new structure of the type with its tiles, loaded from its tag. */
    public LittleStructure addStructure(LittleStructureType type, LittleGrid grid, List<LittleTile> tiles, CompoundTag tag, HolderLookup.Provider provider) {
        StructureParentCollection parent = new StructureParentCollection(this, parents.size());
        parents.add(parent);
        parent.grid = grid;
        parent.tiles.addAll(tiles);
        LittleStructure structure = type.createStructure(parent);
        parent.structure = structure;
        structure.load(tag, provider);
        return structure;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag structures = new CompoundTag();
        for (StructureParentCollection parent : parents) {
            CompoundTag entry = new CompoundTag(), tiles = new CompoundTag();
            for (LittleTile tile : parent.tiles) {
                CompoundTag nbt = new CompoundTag();
                LittleBox box = tile.getBox();
                nbt.putInt("minX", box.minX);
                nbt.putInt("minY", box.minY);
                nbt.putInt("minZ", box.minZ);
                nbt.putInt("maxX", box.maxX);
                nbt.putInt("maxY", box.maxY);
                nbt.putInt("maxZ", box.maxZ);
                nbt.putString("block", String.valueOf(BuiltInRegistries.BLOCK.getKey(tile.state.getBlock())));
                nbt.putInt("color", tile.color);
                tiles.put(String.valueOf(tiles.size()), nbt);
            }
            entry.putInt("grid", parent.grid.count);
            entry.put("tiles", tiles);
            if (parent.structure != null) entry.put("structure", parent.structure.save(registries));
            structures.put(String.valueOf(structures.size()), entry);
        }
        tag.put("structures", structures);
    }

    /** Its structures are replaced by those of the tag, loaded as after a chunk load. */
    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        for (LittleStructure structure : loadedStructures()) structure.unload();
        parents.clear();
        CompoundTag structures = tag.getCompound("structures");
        for (String key : structures.getAllKeys()) {
            CompoundTag entry = structures.getCompound(key), tiles = entry.getCompound("tiles");
            LittleStructureType type = LittleStructureRegistry.get(entry.getCompound("structure").getString("id"));
            if (type == null) continue;
            List<LittleTile> loaded = new ArrayList<>();
            for (String index : tiles.getAllKeys()) {
                CompoundTag nbt = tiles.getCompound(index);
                BlockState state = Objects.requireNonNullElse(BuiltInRegistries.BLOCK.get(ResourceLocation.tryParse(nbt.getString("block"))),
                    LittleTilesRegistry.CLEAN.value()).defaultBlockState();
                loaded.add(new LittleTile(new LittleElement(state, nbt.getInt("color")), new LittleBox(nbt.getInt("minX"), nbt.getInt("minY"),
                    nbt.getInt("minZ"), nbt.getInt("maxX"), nbt.getInt("maxY"), nbt.getInt("maxZ"))));
            }
            addStructure(type, LittleGrid.get(entry.getInt("grid")), loaded, entry.getCompound("structure"), registries).postLoad();
        }
    }

    public boolean isClient() {
        return level != null && level.isClientSide();
    }

    /** The stand-in's block entities load at once. */
    public boolean hasLoaded() {
        return true;
    }

    public Iterable<IStructureParentCollection> structures() {
        return new ArrayList<>(parents);
    }

    public Iterable<LittleStructure> rendering() {
        return loadedStructures();
    }

    public Iterable<IParentCollection> groups() {
        return new ArrayList<>(parents);
    }

    public List<LittleStructure> loadedStructures() {
        List<LittleStructure> structures = new ArrayList<>();
        for (StructureParentCollection parent : parents) if (parent.structure != null) structures.add(parent.structure);
        return structures;
    }

    public IStructureParentCollection getStructure(int index) {
        return index >= 0 && index < parents.size() ? parents.get(index) : null;
    }

    /** Draws its structures whose type renders each frame, as LittleTiles' block entity renderer does. */
    public void render(PoseStack pose, MultiBufferSource buffer, float partialTicks) {
        for (LittleStructure structure : loadedStructures())
            if ((structure.type.attribute & LittleAttributeBuilder.TICK_RENDERING) != 0) structure.renderTick(pose, buffer, getBlockPos(), partialTicks);
    }

    public void tick() {
        for (LittleStructure structure : loadedStructures()) if (structure.type.isTicking()) structure.tick();
    }

    public enum SideState {
        SOLID;

        public boolean doesBlockLight() {
            return this == SOLID;
        }
    }
}
