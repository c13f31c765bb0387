// Stand-in for Minecraft's Level: a world on the server or the client side. It keeps the block states set in it
// (air elsewhere), the block entities of entity blocks with their tickers, and its game time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.capabilities.BlockCapability;

public abstract class Level implements LevelAccessor {
    public final boolean isClientSide;
    protected long gameTime;
    private final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<BlockPos, Runnable> tickers = new LinkedHashMap<>();

    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(ResourceLocation.withDefaultNamespace("dimension"), ResourceLocation.withDefaultNamespace("overworld"));

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public long getGameTime() { return gameTime; }

    /** The stand-in has the overworld only. */
    public ResourceKey<Level> dimension() { return OVERWORLD; }
    public MinecraftServer getServer() { return null; }
    public HolderLookup.Provider registryAccess() { return null; }
    /** Blocks have no shapes in the stand-in, so a ray hits none. */
    public BlockHitResult clip(ClipContext context) { return new BlockHitResult(HitResult.Type.MISS, context.to); }

    /** The nearest player within maxDistance (any distance if negative), or null. */
    public Player getNearestPlayer(double x, double y, double z, double maxDistance, boolean creativeOnly) { return null; }

    /** Tells clients a block changed; the stand-in's client reads the server's level, so there is nothing to send. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    public ChunkSource getChunkSource() { return (x, z, load) -> new LevelChunk(this, new ChunkPos(x, z)); }

    /** Every chunk of the stand-in level is loaded. */
    public boolean hasChunkAt(BlockPos pos) { return true; }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    /** The stand-in's levels have no light. */
    public int getBrightness(LightLayer layer, BlockPos pos) { return 0; }

    /** The block entities in the order their blocks were placed (a stand-in helper). */
    public List<BlockEntity> getBlockEntities() { return new ArrayList<>(blockEntities.values()); }

    /**
     * Sets the state; a block entity stays while the block stays the same, and a new entity block gets a new
     * block entity (and its ticker).
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        if (getBlockState(pos).getBlock() != state.getBlock()) {
            BlockEntity removed = blockEntities.remove(pos);
            if (removed != null) removed.setRemoved();
            tickers.remove(pos);
        }
        if (state.getBlock() == Blocks.AIR) blocks.remove(pos);
        else blocks.put(pos, state);
        BlockEntity blockEntity = blockEntities.get(pos);
        if (blockEntity != null) {
            blockEntity.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock entityBlock && (blockEntity = entityBlock.newBlockEntity(pos, state)) != null) {
            blockEntity.setLevel(this);
            blockEntities.put(pos, blockEntity);
        }
        if (blockEntity != null) addTicker((EntityBlock) state.getBlock(), blockEntity);
        return true;
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void addTicker(EntityBlock block, T blockEntity) {
        BlockEntityTicker<T> ticker = block.getTicker(this, blockEntity.getBlockState(), (BlockEntityType<T>) blockEntity.getType());
        if (ticker == null) tickers.remove(blockEntity.getBlockPos());
        else tickers.put(blockEntity.getBlockPos(), () -> ticker.tick(this, blockEntity.getBlockPos(), blockEntity.getBlockState(), blockEntity));
    }

    /** Runs the tickers of the block entities. */
    protected void tickBlockEntities() {
        for (Runnable ticker : new ArrayList<>(tickers.values())) ticker.run();
    }

    /** The capability of the block entity at the position, or null. */
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        BlockEntity blockEntity = getBlockEntity(pos);
        return blockEntity == null ? null : capability.getCapability(blockEntity, context);
    }
}
