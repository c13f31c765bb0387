// Stand-in for Minecraft's ServerLevel: the server's overworld, ticked by the server, with the world's saved data.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(server.getWorldPath().resolve("data"));
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    /** The saved data of the world, in its data folder. */
    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /** The players in this level. */
    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(p -> p.level() == this).toList();
    }

    @Override
    public Player getNearestPlayer(double x, double y, double z, double maxDistance, boolean creativeOnly) {
        Player nearest = null;
        for (ServerPlayer player : players()) {
            double d = player.distanceToSqr(x, y, z);
            if ((maxDistance < 0 || d < maxDistance * maxDistance) && (nearest == null || d < nearest.distanceToSqr(x, y, z))) nearest = player;
        }
        return nearest;
    }

    /** One server tick: the game time advances, then the block entities tick. */
    public void tick() {
        gameTime++;
        tickBlockEntities();
    }
}
