/*
 * Block entity that creates an AdvancedCPUPeripheral wrapping itself the first time one is asked
 * for, but only when the computercraft mod is loaded, and then caches it.
 */
package net.zalrivik.bettertiles.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;
import net.zalrivik.bettertiles.BetterTilesMod;
import net.zalrivik.bettertiles.compat.cc.AdvancedCPUPeripheral;

public class BetterTilesAdvancedCPUBlockEntity extends BlockEntity {
    /**
     * Held as Object; stays null until a call to getOrCreatePeripheral succeeds, then is reused.
     */
    private Object peripheral;

    public BetterTilesAdvancedCPUBlockEntity(BlockPos pos, BlockState state) {
        super(BetterTilesMod.ADVANCED_CPU_BE.get(), pos, state);
    }

    public Object getOrCreatePeripheral() {
        // While computercraft is absent every call returns null; once the peripheral is built,
        // later calls return that same instance.
        if (peripheral == null && ModList.get().isLoaded("computercraft")) {
            peripheral = new AdvancedCPUPeripheral(this);
        }
        return peripheral;
    }
}
