// Stand-in for LittleTiles' BETiles: the block entity of a tiles block, holding the structures placed in it and
// ticking those whose type ticks and drawing those whose type renders each frame.
package team.creative.littletiles.common.block.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import team.creative.creativecore.common.util.math.base.Facing;
import team.creative.littletiles.LittleTilesRegistry;
import team.creative.littletiles.client.render.block.BERenderManager;
import team.creative.littletiles.common.block.little.tile.parent.IParentCollection;
import team.creative.littletiles.common.block.little.tile.parent.IStructureParentCollection;
import team.creative.littletiles.common.block.little.tile.parent.StructureParentCollection;
import team.creative.littletiles.common.structure.LittleStructure;
import team.creative.littletiles.common.structure.attribute.LittleAttributeBuilder;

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

    public StructureParentCollection addParent() {
        StructureParentCollection parent = new StructureParentCollection(this, parents.size());
        parents.add(parent);
        return parent;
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
