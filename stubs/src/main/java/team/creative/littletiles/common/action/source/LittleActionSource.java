// Stand-in for LittleTiles' LittleActionSource: who runs an action, a player or none.
package team.creative.littletiles.common.action.source;

import net.minecraft.world.entity.player.Player;

public class LittleActionSource {
    private final Player player;

    public LittleActionSource(Player player) {
        this.player = player;
    }

    public boolean isPlayer() {
        return player != null;
    }

    public Player asPlayer() {
        return player;
    }

    public boolean isClient() {
        return player != null && player.level().isClientSide();
    }
}
