// Stand-in for Minecraft's AbstractTexture: a GPU texture (binding does nothing).
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    public void bind() { }

    @Override
    public void close() { }
}
