// Stand-in for Minecraft's Camera: the view of the last frame, its angles as the camera-angle listeners left them.
package net.minecraft.client;

public class Camera {
    private float yRot, xRot, roll;

    public void setRotation(float yRot, float xRot, float roll) {
        this.yRot = yRot;
        this.xRot = xRot;
        this.roll = roll;
    }

    public float getYRot() { return yRot; }
    public float getRoll() { return roll; }
}
