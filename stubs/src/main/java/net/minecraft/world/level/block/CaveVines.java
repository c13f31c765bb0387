// Stand-in for Minecraft's CaveVines: what cave vine blocks share, their berries.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BooleanProperty;

public interface CaveVines {
    BooleanProperty BERRIES = BooleanProperty.create("berries");
}
