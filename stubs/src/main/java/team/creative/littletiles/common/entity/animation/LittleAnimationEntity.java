// Stand-in for LittleTiles' LittleAnimationEntity: a moving structure with the tile blocks of its own level.
package team.creative.littletiles.common.entity.animation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.Level;
import team.creative.littletiles.client.render.entity.LittleEntityRenderManager;
import team.creative.littletiles.common.block.entity.BETiles;
import team.creative.littletiles.common.entity.LittleEntity;

public class LittleAnimationEntity extends LittleEntity {
    private final List<BETiles> blocks = new ArrayList<>();

    public LittleAnimationEntity(Level level) {
        super(level);
    }

    public boolean hasLoaded() {
        return true;
    }

    public Iterable<BETiles> getSubLevel() {
        return blocks;
    }

    public LittleEntityRenderManager getRenderManager() {
        // Null in this stub; LittleTiles gives the client entity's render manager.
        return null;
    }
}
