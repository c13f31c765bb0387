// Stand-in for Blaze3D's PoseStack: the transform stack of a draw, kept as JOML matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Matrix4f> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Matrix4f());
    }

    public void pushPose() { poses.push(new Matrix4f(poses.peek())); }
    public void popPose() { poses.pop(); }
    public void translate(float x, float y, float z) { poses.peek().translate(x, y, z); }
    public void mulPose(Quaternionf rotation) { poses.peek().rotate(rotation); }
    public void scale(float x, float y, float z) { poses.peek().scale(x, y, z); }
    public Pose last() { return new Pose(poses.peek()); }

    /** The current transform. */
    public record Pose(Matrix4f pose) {
    }
}
