// Stand-in for Minecraft's MouseHandler: where the cursor is and whether the game holds it.
package net.minecraft.client;

public class MouseHandler {
    private boolean grabbed;
    private double xpos, ypos;

    public boolean isMouseGrabbed() { return grabbed; }
    public void grabMouse() { grabbed = true; }
    public void releaseMouse() { grabbed = false; }
    public double xpos() { return xpos; }
    public double ypos() { return ypos; }

    /** The cursor moved to that window pixel (the console's 'mouse' line). */
    public void onMove(long window, double x, double y) {
        xpos = x;
        ypos = y;
    }
}
