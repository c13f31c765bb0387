package net.zalrivik.bettertiles.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.zalrivik.bettertiles.api.IHiddenStructure;
import net.zalrivik.bettertiles.api.IUnbreakableStructure;
import net.zalrivik.bettertiles.structure.screen.BetterTilesScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import team.creative.littletiles.common.action.LittleAction;
import team.creative.littletiles.common.action.LittleActionPlace;
import team.creative.littletiles.common.action.source.LittleActionSource;
import team.creative.littletiles.common.block.entity.BETiles;
import team.creative.littletiles.common.block.little.tile.parent.IStructureParentCollection;
import team.creative.littletiles.common.block.little.tile.parent.StructureParentCollection;
import team.creative.littletiles.common.placement.PlacementPreview;
import team.creative.littletiles.common.structure.LittleStructure;

/**
 * Adjusts place actions:
 * 1. At the start of action(): strip unbreakable and hidden structures from the previews for non-creative players
 * 2. After action(): if placement succeeded, send update packets and block resets for screen blocks
 */
@Mixin(value = LittleActionPlace.class, remap = false)
public class LittleActionPlaceMixin {

    /**
     * The target's own preview field. It is read at HEAD and at RETURN, so the stripped previews
     * are the ones that get placed.
     */
    @Shadow
    public PlacementPreview preview;

    /**
     * Hook at the very start of action() to strip unbreakable and hidden structures from the previews
     * when the source is not a creative player.
     */
    @Inject(method = "action(Lteam/creative/littletiles/common/action/source/LittleActionSource;)Ljava/lang/Boolean;", at = @At("HEAD"))
    private void bettertiles$onAction(LittleActionSource source, CallbackInfoReturnable<Boolean> cir) {
        // A null source, a non-player source or a null player all count as non-creative, so their
        // previews are stripped.
        boolean isCreative = source != null && source.isPlayer() && source.asPlayer() != null && source.asPlayer().isCreative();
        
        if (!isCreative) {
            // Stripping edits preview.previews before the original placement runs, so the removed
            // structures are never placed.
            if (preview != null && preview.previews != null) {
                // Strip unbreakable structures
                IUnbreakableStructure.stripUnbreakable(preview.previews);
                
                // Strip hidden structures
                IHiddenStructure.stripHidden(preview.previews);
            }
        }
    }

    /**
     * After the vanilla logic runs, check if it reported success. If so, find any BETiles blocks
     * holding a screen and send their update packet and a block reset to the client.
     */
    @Inject(method = "action(Lteam/creative/littletiles/common/action/source/LittleActionSource;)Ljava/lang/Boolean;", at = @At("RETURN"))
    private void bettertiles$onActionReturn(LittleActionSource source, CallbackInfoReturnable<Boolean> cir) {
        // Runs only for a placement that returned TRUE, on the server, from a player source. A
        // null or false result does nothing.
        if (Boolean.TRUE.equals(cir.getReturnValue()) && source != null && source.isPlayer() && !source.isClient()) {
            Player playerEntity = source.asPlayer();
            if (playerEntity instanceof ServerPlayer player && preview != null) {
                Level level = player.level();
                // Every position of the placement is checked, but only BETiles holding a screen
                // are resent.
                for (BlockPos pos : preview.getPositions()) {
                    BlockEntity be = level.getBlockEntity(pos);
                    if (be instanceof BETiles tiles) {
                        // If it's a screen, force a block update to the client
                        if (bettertiles$isScreenBlock(tiles)) {
                            Packet<?> updatePacket = be.getUpdatePacket();
                            // getUpdatePacket() may return null. In that case only the block reset
                            // is sent.
                            if (updatePacket != null) {
                                player.connection.send(updatePacket);
                            }
                            LittleAction.sendBlockResetToClient(level, source, be);
                        }
                    }
                }
            }
        }
    }

    /**
     * Three tiers: structures already loaded in this block, then each structure parent resolved
     * directly, then the loaded structures at that parent's origin block. Any failure counts as
     * "not a screen".
     */
    private static boolean bettertiles$isScreenBlock(BETiles tiles) {
        if (tiles == null) return false;
        
        // 1. Check loaded structures
        for (LittleStructure s : tiles.loadedStructures()) {
            if (s instanceof BetterTilesScreen) return true;
        }
        
        // 2. Fallback: resolve the structures of each StructureParentCollection
        for (IStructureParentCollection ispc : tiles.structures()) {
            if (ispc instanceof StructureParentCollection spc) {
                try {
                    if (spc.getStructure() instanceof BetterTilesScreen) {
                        return true;
                    }
                } catch (Throwable t) {
                    // If getStructure() fails, check the loaded structures at the structure's master position.
                    try {
                        // This reads only what is already loaded at the origin and never forces a
                        // load.
                        BlockPos origin = spc.getStructurePosition();
                        if (origin != null && tiles.getLevel() != null) {
                            BlockEntity be = tiles.getLevel().getBlockEntity(origin);
                            if (be instanceof BETiles originTiles) {
                                for (LittleStructure s : originTiles.loadedStructures()) {
                                    if (s instanceof BetterTilesScreen) {
                                        return true;
                                    }
                                }
                            }
                        }
                    } catch (Throwable ignored) {}
                }
            }
        }
        return false;
    }
}
