// Stand-in for Minecraft's Particle: a client-side particle with position, age, size and colour.
package net.minecraft.client.particle;

import java.util.Random;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;

public abstract class Particle {
    protected final ClientLevel level;
    protected final Random random = new Random();
    protected double xo, yo, zo, x, y, z;
    protected int age, lifetime;
    protected boolean hasPhysics = true;
    protected float rCol = 1, gCol = 1, bCol = 1, alpha = 1;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public abstract void tick();

    /**
     * An empty body here; in Minecraft, remove() marks the particle removed so the engine drops
     * it.
     */
    public void remove() { }

    public abstract void render(VertexConsumer buffer, Camera camera, float partialTicks);

    public abstract ParticleRenderType getRenderType();

    protected int getLightColor(float partialTick) { return 0; }
}
