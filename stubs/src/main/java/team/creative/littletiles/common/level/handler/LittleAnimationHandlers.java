// Stand-in for LittleTiles' LittleAnimationHandlers: the animation handler of each level.
package team.creative.littletiles.common.level.handler;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.Level;

public class LittleAnimationHandlers {
    public final Map<Level, LevelHandler> handlers = new HashMap<>();

    public LevelHandler get(Level level) {
        return handlers.get(level);
    }
}
