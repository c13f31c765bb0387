// Stand-in for Mojang's Axis: rotations about a fixed axis as JOML quaternions.
package com.mojang.math;

import org.joml.Quaternionf;

public interface Axis {
    Axis ZP = radians -> new Quaternionf().rotationZ(radians);

    Quaternionf rotation(float radians);
}
