package net.zalrivik.bettertiles.compat.cc;

import dan200.computercraft.api.peripheral.IPeripheral;

import net.zalrivik.bettertiles.block.entity.BetterTilesAdvancedCPUBlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Peripheral of the advanced CPU block. It offers no Lua functions of its own; computers only see
 * it under its type.
 */
public class AdvancedCPUPeripheral implements IPeripheral {

    private final BetterTilesAdvancedCPUBlockEntity blockEntity;

    public AdvancedCPUPeripheral(BetterTilesAdvancedCPUBlockEntity blockEntity) {
        this.blockEntity = blockEntity;
    }

    @Override
    public String getType() {
        return "advanced_cpu";
    }

    @Override
    public boolean equals(@Nullable IPeripheral other) {
        return this == other || (other instanceof AdvancedCPUPeripheral cpu && cpu.blockEntity == this.blockEntity);
    }

    @Override
    public Object getTarget() {
        return blockEntity;
    }
}
