// Stand-in for LittleTiles' LittleStructure: a placed structure with its type, main block, level and NBT data.
package team.creative.littletiles.common.structure;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import team.creative.littletiles.common.block.little.tile.LittleTileContext;
import team.creative.littletiles.common.block.little.tile.parent.IStructureParentCollection;
import team.creative.littletiles.common.block.little.tile.parent.StructureParentCollection;
import team.creative.littletiles.common.level.LittleUpdateCollector;
import team.creative.littletiles.common.math.box.SurroundingBox;
import team.creative.littletiles.common.math.location.StructureLocation;
import team.creative.littletiles.common.structure.connection.children.ChildrenList;
import team.creative.littletiles.common.structure.connection.children.StructureChildConnection;
import team.creative.littletiles.common.structure.exception.CorruptedConnectionException;
import team.creative.littletiles.common.structure.exception.NotYetConnectedException;

public abstract class LittleStructure {
    public final LittleStructureType type;
    public IStructureParentCollection mainBlock;
    public final ChildrenList<StructureChildConnection> children = new ChildrenList<>();

    public LittleStructure(LittleStructureType type, IStructureParentCollection mainBlock) {
        this.type = type;
        this.mainBlock = mainBlock;
    }

    public int getIndex() {
        return mainBlock != null ? mainBlock.getIndex() : 0;
    }

    public Level getStructureLevel() {
        return mainBlock != null ? mainBlock.getLevel() : null;
    }

    public BlockPos getStructurePos() {
        return mainBlock != null ? mainBlock.getPos() : null;
    }

    public StructureLocation getStructureLocation() {
        return new StructureLocation(this);
    }

    public boolean isClient() {
        Level level = getStructureLevel();
        return level != null && level.isClientSide();
    }

    /** The stand-in's structures have no parent structure. */
    public StructureChildConnection getParent() {
        return null;
    }

    public boolean hasParent() {
        return getParent() != null;
    }

    public int getAttribute() {
        return type.attribute;
    }

    public SurroundingBox getSurroundingBox() {
        // Covers only the main block's tiles here; LittleTiles' box spans every block of the
        // structure.
        if (!(mainBlock instanceof StructureParentCollection tiles)) return null;
        return new SurroundingBox(false, getStructureLevel()).add(tiles.grid, tiles.getPos(), tiles.tiles);
    }

    public void load(CompoundTag nbt, HolderLookup.Provider provider) {
        loadExtra(nbt, provider);
    }

    public CompoundTag save(HolderLookup.Provider provider) {
        CompoundTag nbt = new CompoundTag();
        nbt.putString("id", type.id);
        saveExtra(nbt, provider);
        return nbt;
    }

    protected abstract void loadExtra(CompoundTag nbt, HolderLookup.Provider provider);

    protected abstract void saveExtra(CompoundTag nbt, HolderLookup.Provider provider);

    /** The structure changed: its block entity is marked for saving. */
    public void updateStructure() {
        if (mainBlock != null) mainBlock.getBE().setChanged();
    }

    public void tick() {}

    /** A player uses the structure with an empty hand. */
    public InteractionResult use(Level level, LittleTileContext context, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** Drawn each frame on the client, for types with tick rendering. */
    public void renderTick(PoseStack pose, MultiBufferSource buffer, BlockPos pos, float partialTicks) {}

    public void postLoad() {}

    public void afterPlaced() {}

    public void unload() {}

    public void structureDestroyed() {}

    public void tileDestroyed() {}

    public void removeStructure(LittleUpdateCollector neighbor) throws CorruptedConnectionException, NotYetConnectedException {
        // Only calls structureDestroyed here; LittleTiles also removes the structure's tiles from
        // their blocks.
        structureDestroyed();
    }

    protected void transferOverFormChange(LittleStructure newStructure) {}

    public void tryAttributeChangeForBlocks() throws CorruptedConnectionException, NotYetConnectedException {}
}
