// Stand-in for Iris' WorldRenderingSettings: the block ids of the shader pack in use (none here).
package net.irisshaders.iris.shaderpack.materialmap;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import net.minecraft.world.level.block.state.BlockState;

public class WorldRenderingSettings {
    public static final WorldRenderingSettings INSTANCE = new WorldRenderingSettings();

    public Object2IntMap<BlockState> getBlockStateIds() {
        return null;
    }
}
