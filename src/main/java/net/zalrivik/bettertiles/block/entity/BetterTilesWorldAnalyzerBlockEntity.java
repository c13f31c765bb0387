/*
 * Block entity that builds a WorldAnalyzerPeripheral around itself the first time one is asked
 * for, when computercraft is loaded. When the block entity is removed, it calls the peripheral's
 * onRemoved.
 */
package net.zalrivik.bettertiles.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;
import net.zalrivik.bettertiles.BetterTilesMod;
import net.zalrivik.bettertiles.compat.cc.WorldAnalyzerPeripheral;

public class BetterTilesWorldAnalyzerBlockEntity extends BlockEntity {
    private Object peripheral;

    public BetterTilesWorldAnalyzerBlockEntity(BlockPos pos, BlockState state) {
        super(BetterTilesMod.WORLD_ANALYZER_BE.get(), pos, state);
    }

    public Object getOrCreatePeripheral() {
        if (peripheral == null) {
            // Without computercraft nothing is built and every call returns null, so callers must
            // handle null.
            if (ModList.get().isLoaded("computercraft")) {
                peripheral = new WorldAnalyzerPeripheral(this);
            }
        }
        return peripheral;
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // The instanceof test also covers null, so nothing happens on removal if no peripheral was
        // ever created.
        if (peripheral instanceof WorldAnalyzerPeripheral) {
            ((WorldAnalyzerPeripheral) peripheral).onRemoved();
        }
    }
}
