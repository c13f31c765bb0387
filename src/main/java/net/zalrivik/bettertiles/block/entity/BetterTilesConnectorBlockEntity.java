/*
 * Block entity that creates and caches a BetterTilesPeripheral wrapping itself the first time one
 * is asked for. When the block entity is removed, it reports that peripheral to
 * BetterTilesCCIntegration.
 */
package net.zalrivik.bettertiles.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;
import net.zalrivik.bettertiles.BetterTilesMod;
import net.zalrivik.bettertiles.compat.cc.BetterTilesCCIntegration;
import net.zalrivik.bettertiles.compat.cc.BetterTilesPeripheral;

public class BetterTilesConnectorBlockEntity extends BlockEntity {
    /**
     * Null until getOrCreatePeripheral is first called; held as Object.
     */
    private Object peripheral;

    public BetterTilesConnectorBlockEntity(BlockPos pos, BlockState state) {
        super(BetterTilesMod.CONNECTOR_BE.get(), pos, state);
    }

    public Object getOrCreatePeripheral() {
        // Creation does not check whether computercraft is loaded; the first call builds the
        // peripheral and every later call returns the same instance.
        if (peripheral == null) {
            peripheral = new BetterTilesPeripheral(this);
        }
        return peripheral;
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Only a peripheral that was actually created is reported, and only when computercraft is
        // loaded; a block entity that was never asked for one skips the call. super.setRemoved
        // runs first.
        if (peripheral != null && ModList.get().isLoaded("computercraft")) {
            BetterTilesCCIntegration.onBlockEntityRemoved(peripheral);
        }
    }
}
