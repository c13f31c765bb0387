// Stand-in for Blaze3D's VertexConsumer: where particles put their vertices (nothing is drawn).
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
