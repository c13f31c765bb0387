// Stand-in for LittleTiles' LittleAnimationHandler: the moving structures of a level.
package team.creative.littletiles.common.level.handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import team.creative.littletiles.common.entity.LittleEntity;

public class LittleAnimationHandler extends LevelHandler implements Iterable<LittleEntity> {
    public final List<LittleEntity> entities = new ArrayList<>();

    public LittleEntity find(UUID uuid) {
        for (LittleEntity entity : entities) if (entity.getUUID().equals(uuid)) return entity;
        return null;
    }

    @Override
    public Iterator<LittleEntity> iterator() {
        return entities.iterator();
    }
}
