// Stand-in for Minecraft's LocalPlayer: the player on the client, with its connection to the server and its
// permission level. Each tick its movement input goes through MovementInputUpdateEvent, then it moves by its motion
// with gravity and drag, down to the world's floor at y = 0.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.common.NeoForge;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;
    public final Input input = new Input();
    public int permissionLevel;

    public LocalPlayer(ClientLevel level, GameProfile profile, ClientPacketListener connection) {
        super(level, profile);
        this.connection = connection;
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public void aiStep() {
        NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, input));
        Vec3 m = getDeltaMovement();
        setPos(getX() + m.x, Math.max(0, getY() + m.y), getZ() + m.z);
        setOnGround(getY() <= 0);
        setDeltaMovement(onGround() ? Vec3.ZERO : new Vec3(m.x * 0.91, (m.y - (isNoGravity() ? 0 : 0.08)) * 0.98, m.z * 0.91));
    }

    @Override
    public void sendSystemMessage(Component message) {
        Minecraft.getInstance().gui.getChat().addMessage(message);
    }
}
