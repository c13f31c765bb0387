// Stand-in for Blaze3D's RenderTarget: the frame buffer post chains read and write (draws nothing).
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public void bindWrite(boolean setViewport) { }
}
