// Stand-in for Minecraft's Input: the local player's movement keys and impulses of a tick.
package net.minecraft.client.player;

public class Input {
    public float leftImpulse;
    public float forwardImpulse;
    public boolean up, down, left, right, jumping, shiftKeyDown;
}
