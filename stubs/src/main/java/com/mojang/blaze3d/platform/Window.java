// Stand-in for Blaze3D's Window: a fixed 960x540 window at GUI scale 2 (480x270, as screens are laid out), with no
// native handle.
package com.mojang.blaze3d.platform;

public class Window {
    public long getWindow() { return 0; }
    public int getWidth() { return 960; }
    public int getHeight() { return 540; }
    public int getGuiScaledWidth() { return 480; }
    public int getGuiScaledHeight() { return 270; }
    public double getGuiScale() { return 2; }
}
