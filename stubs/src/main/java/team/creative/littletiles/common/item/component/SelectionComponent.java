// Stand-in for LittleTiles' SelectionComponent: the blueprint's selection data on its item.
package team.creative.littletiles.common.item.component;

import net.minecraft.nbt.CompoundTag;

public class SelectionComponent {
    private final CompoundTag config;

    public SelectionComponent(CompoundTag config) {
        this.config = config;
    }

    public CompoundTag getConfig() {
        return config;
    }
}
