// Stand-in for Blaze3D's BufferBuilder: a vertex buffer being filled (nothing is drawn).
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
}
