// Stand-in for Blaze3D's NativeImage: an image that keeps its pixels in memory; uploading sends nothing.
package com.mojang.blaze3d.platform;

public class NativeImage implements AutoCloseable {
    public enum Format { RGBA }

    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(Format format, int width, int height, boolean calloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getPixelRGBA(int x, int y) { return pixels[y * width + x]; }
    public void setPixelRGBA(int x, int y, int abgr) { pixels[y * width + x] = abgr; }

    public void upload(int level, int xOffset, int yOffset, int unpackSkipPixels, int unpackSkipRows, int width, int height,
                       boolean blur, boolean clamp, boolean mipmap, boolean autoClose) {
    }

    /**
     * This frees nothing; the real NativeImage releases its native pixel memory on close.
     */
    @Override
    public void close() {
    }
}
