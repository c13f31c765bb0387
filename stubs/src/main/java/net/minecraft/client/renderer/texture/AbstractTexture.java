// Stand-in for Minecraft's AbstractTexture: a GPU texture (binding does nothing).
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    public void bind() { }
    public void setFilter(boolean blur, boolean mipmap) { }

    @Override
    public void close() { }
}
