// Stand-in for Blaze3D's RenderSystem: render state calls that draw nothing.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    public static void enableBlend() { }
    public static void disableBlend() { }
    public static void defaultBlendFunc() { }
    public static void enableDepthTest() { }
    public static void disableDepthTest() { }
    public static void depthMask(boolean mask) { }
    public static void resetTextureMatrix() { }
}
