/*
 * Turns a little-grid box whose faces may be tilted into axis-aligned collision boxes, appending
 * them to a caller-supplied list. voxelize gathers the tilted top and bottom planes from the box's
 * face cache and reads its tilted corners. It then decides whether the surface slopes along X,
 * along Z or along both, trying plane normals first, then corner heights, then the corners' X
 * spread. Finally it cuts the box into strips along one axis or into a small X×Z grid.
 * sampleHeight gives the surface height at each sample point, and every height is worked out in
 * little-grid units before grid.toVanillaGrid converts it to block units for the ABB.
 */
package net.zalrivik.bettertiles.physics;

import java.util.ArrayList;
import java.util.List;

import team.creative.creativecore.common.util.math.base.Axis;
import team.creative.creativecore.common.util.math.base.Facing;
import team.creative.creativecore.common.util.math.box.ABB;
import team.creative.creativecore.common.util.math.geo.NormalPlaneF;
import team.creative.creativecore.common.util.math.vec.Vec3f;
import team.creative.littletiles.common.grid.LittleGrid;
import team.creative.littletiles.common.math.box.LittleTransformableBox;

/**
 * Converts a {@link LittleTransformableBox} (potentially with tilted faces) into a set of
 * axis-aligned {@link ABB} boxes suitable for entity collision by sampling the top/bot
 * surfaces along X only, Z only, or a small X×Z grid depending on the tilt direction.
 */
public class TransformableBoxVoxelizer {

    private static long lastLogTime = 0;

    /**
     * Results are only appended, so any boxes already in output are kept; one call may add
     * anywhere from zero to 256 boxes.
     */
    public static void voxelize(LittleTransformableBox box, LittleGrid grid, List<ABB> output) {
        // Any null argument makes the call a no-op that adds nothing.
        if (box == null || grid == null || output == null) return;

        int sizeX = box.maxX - box.minX;
        int sizeZ = box.maxZ - box.minZ;
        int sizeY = box.maxY - box.minY;

        // Guard against invalid/degenerate boxes
        if (sizeX <= 0 || sizeZ <= 0 || sizeY <= 0) {
            // A box with zero or negative extent on any axis cannot be sliced, so its plain ABB is
            // emitted unchanged.
            output.add(box.getABB(grid));
            return;
        }

        // ALWAYS collect global Top/Bot strips first
        List<NormalPlaneF> topPlanes = new ArrayList<>();
        List<NormalPlaneF> botPlanes = new ArrayList<>();

        try {
            // Only the tilted strips feed the planes. A normal with y above 0.05 counts as a top
            // surface and one below -0.05 as a bottom surface, while near-vertical strips are
            // dropped because they give no height.
            LittleTransformableBox.VectorFanCache cache = box.requestCache();
            if (cache != null) {
                for (Facing facing : Facing.values()) {
                    LittleTransformableBox.VectorFanFaceCache faceCache = cache.get(facing);
                    if (faceCache == null) continue;

                    if (faceCache.tiltedStrip1 != null) {
                        NormalPlaneF plane = faceCache.tiltedStrip1.createPlane();
                        if (plane != null && plane.normal != null) {
                            if (plane.normal.y > 0.05f) topPlanes.add(plane);
                            else if (plane.normal.y < -0.05f) botPlanes.add(plane);
                        }
                    }
                    if (faceCache.tiltedStrip2 != null) {
                        NormalPlaneF plane = faceCache.tiltedStrip2.createPlane();
                        if (plane != null && plane.normal != null) {
                            if (plane.normal.y > 0.05f) topPlanes.add(plane);
                            else if (plane.normal.y < -0.05f) botPlanes.add(plane);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // requestCache() threw — fall through with whatever we have
        }

        // Grab tilted corners for fallback if no planes found
        Vec3f[] tilted = null;
        try {
            // If this throws, tilted stays null, and the corner-based steps and the interpolation
            // fallback are skipped.
            tilted = box.getTiltedCorners();
        } catch (Throwable t) {
            // fallback handled below
        }

        // STEP 1: Prefer plane-based tilt detection
        boolean variesX = false;
        boolean variesZ = false;

        // A top or bottom plane whose normal has a noticeable X or Z part means the height changes
        // along that axis; both flags may end up set.
        for (NormalPlaneF plane : topPlanes) {
            if (plane.normal != null) {
                if (Math.abs(plane.normal.x) > 0.05f) variesX = true;
                if (Math.abs(plane.normal.z) > 0.05f) variesZ = true;
            }
        }
        for (NormalPlaneF plane : botPlanes) {
            if (plane.normal != null) {
                if (Math.abs(plane.normal.x) > 0.05f) variesX = true;
                if (Math.abs(plane.normal.z) > 0.05f) variesZ = true;
            }
        }

        // STEP 2: If planes didn't produce direction info, use tilted-corner heights but ONLY accept large differences.
        if (!variesX && !variesZ && tilted != null && tilted.length >= 8) {
            // Indices 4 to 7 are the minX corners and 0 to 3 the maxX corners, with 4/5 and 0/1
            // used for top heights and 6/7 and 2/3 for bottom heights. For example, topWest 8 and
            // topEast 4 differ by 4, which is above 0.5, so X varies.
            double topWest = Math.max(tilted[4].y, tilted[5].y);
            double topEast = Math.max(tilted[0].y, tilted[1].y);
            double botWest = Math.min(tilted[6].y, tilted[7].y);
            double botEast = Math.min(tilted[2].y, tilted[3].y);
            if (Math.abs(topEast - topWest) > 0.5 || Math.abs(botEast - botWest) > 0.5) {
                variesX = true;
            }

            // Same test across Z: corners 4, 0, 6 and 2 sit at minZ and corners 5, 1, 7 and 3 at
            // maxZ.
            double topNorth = Math.max(tilted[4].y, tilted[0].y);
            double topSouth = Math.max(tilted[5].y, tilted[1].y);
            double botNorth = Math.min(tilted[6].y, tilted[2].y);
            double botSouth = Math.min(tilted[7].y, tilted[3].y);
            if (Math.abs(topSouth - topNorth) > 0.5 || Math.abs(botSouth - botNorth) > 0.5) {
                variesZ = true;
            }
        }

        // STEP 3: If still no direction is known, decide based on the corner footprint.
        if (!variesX && !variesZ) {
            if (tilted != null && tilted.length >= 8) {
                // With no slope found, the corners' X spread alone chooses the axis. Any spread
                // above 0.5 picks X, so only an almost zero-width footprint picks Z.
                float minC_X = Float.MAX_VALUE, maxC_X = -Float.MAX_VALUE;
                for (Vec3f c : tilted) {
                    if (c == null) continue;
                    minC_X = Math.min(minC_X, c.x);
                    maxC_X = Math.max(maxC_X, c.x);
                }
                if ((maxC_X - minC_X) > 0.5f) {
                    variesX = true; // spread across X -> slice along X
                } else {
                    variesZ = true; // otherwise slice along Z
                }
            } else {
                // No corners available: fall back to X.
                variesX = true;
            }
        }

        // Precompute vanilla grid sizes for width calculation
        Vec3f[] fTilted = tilted; // effectively final local copy
        // Block-unit bounds are computed once, and slice edges are then placed by the same
        // fraction of these spans.
        double vMinX = grid.toVanillaGrid(box.minX);
        double vMaxX = grid.toVanillaGrid(box.maxX);
        double vMinY = grid.toVanillaGrid(box.minY);
        double vMaxY = grid.toVanillaGrid(box.maxY);
        double vMinZ = grid.toVanillaGrid(box.minZ);
        double vMaxZ = grid.toVanillaGrid(box.maxZ);

        double widthInBlocks = vMaxX - vMinX;
        double lengthInBlocks = vMaxZ - vMinZ;

        // If only X varies -> slice along X only (up to 16 slices)
        if (variesX && !variesZ) {
            // One slice per sixteenth of a block, at least 1 and at most 16: a width of 0.5 gives
            // 8 slices, 2.0 gives 16, and 0.02 rounds to 0 and becomes 1.
            int slices = Math.max(1, Math.min(16, (int) Math.round(widthInBlocks * 16.0)));
            // Heights are sampled only on the box's centre line in Z, since here the surface is
            // taken to vary along X only.
            double midZ = (box.minZ + box.maxZ) * 0.5;
            for (int i = 0; i < slices; i++) {
                double u0 = (double) i / slices;
                double u1 = (double) (i + 1) / slices;
                double x0 = box.minX + u0 * sizeX;
                double x1 = box.minX + u1 * sizeX;

                // The slice top is the higher of its two edge samples, so the box covers the
                // sloped surface over the slice's whole width, and it never rises above maxY.
                double topY0 = sampleHeight(box, topPlanes, fTilted, x0, midZ, true);
                double topY1 = sampleHeight(box, topPlanes, fTilted, x1, midZ, true);
                double sliceTopGrid = Math.min(box.maxY, Math.max(topY0, topY1));

                // The bottom is the lower edge sample, never below minY, so the slice reaches down
                // to the lowest point of an inclined underside.
                double botY0 = sampleHeight(box, botPlanes, fTilted, x0, midZ, false);
                double botY1 = sampleHeight(box, botPlanes, fTilted, x1, midZ, false);
                double sliceBotGrid = Math.max(box.minY, Math.min(botY0, botY1));

                // Convert to vanilla grid for ABB
                double vx0 = vMinX + u0 * widthInBlocks;
                double vx1 = vMinX + u1 * widthInBlocks;
                double vSliceTop = grid.toVanillaGrid(sliceTopGrid);
                double vSliceBot = grid.toVanillaGrid(sliceBotGrid);

                // Slices no taller than 0.005 blocks, including ones where the top fell below the
                // bottom, are left out.
                if (vSliceTop > vSliceBot + 0.005) {
                    // Each X slice spans the box's full Z depth.
                    ABB sliceABB = new ABB(vx0, vSliceBot, vMinZ, vx1, vSliceTop, vMaxZ);
                    output.add(sliceABB);
                }
            }
            return;
        }

        // If only Z varies -> slice along Z only (up to 16 slices)
        if (variesZ && !variesX) {
            // Mirrors the X-only case: one slice per sixteenth of a block along Z, from 1 up to
            // 16, with heights sampled on the centre line in X.
            int slices = Math.max(1, Math.min(16, (int) Math.round(lengthInBlocks * 16.0)));
            double midX = (box.minX + box.maxX) * 0.5;
            for (int j = 0; j < slices; j++) {
                double v0 = (double) j / slices;
                double v1 = (double) (j + 1) / slices;
                double z0 = box.minZ + v0 * sizeZ;
                double z1 = box.minZ + v1 * sizeZ;

                double topY0 = sampleHeight(box, topPlanes, fTilted, midX, z0, true);
                double topY1 = sampleHeight(box, topPlanes, fTilted, midX, z1, true);
                double sliceTopGrid = Math.min(box.maxY, Math.max(topY0, topY1));

                double botY0 = sampleHeight(box, botPlanes, fTilted, midX, z0, false);
                double botY1 = sampleHeight(box, botPlanes, fTilted, midX, z1, false);
                double sliceBotGrid = Math.max(box.minY, Math.min(botY0, botY1));

                // Convert to vanilla grid for ABB
                double vz0 = vMinZ + v0 * lengthInBlocks;
                double vz1 = vMinZ + v1 * lengthInBlocks;
                double vSliceTop = grid.toVanillaGrid(sliceTopGrid);
                double vSliceBot = grid.toVanillaGrid(sliceBotGrid);

                if (vSliceTop > vSliceBot + 0.005) {
                    // Each Z slice spans the box's full X width.
                    ABB sliceABB = new ABB(vMinX, vSliceBot, vz0, vMaxX, vSliceTop, vz1);
                    output.add(sliceABB);
                }
            }
            return;
        }

        // Otherwise both X and Z vary -> use a small grid (up to 8x8)
        int slicesX = Math.max(1, Math.min(8, (int) Math.round(widthInBlocks * 8.0)));
        int slicesZ = Math.max(1, Math.min(8, (int) Math.round(lengthInBlocks * 8.0)));

        for (int i = 0; i < slicesX; i++) {
            double u0 = (double) i / slicesX;
            double u1 = (double) (i + 1) / slicesX;
            double x0 = box.minX + u0 * sizeX;
            double x1 = box.minX + u1 * sizeX;
            double vx0 = vMinX + u0 * widthInBlocks;
            double vx1 = vMinX + u1 * widthInBlocks;
            for (int j = 0; j < slicesZ; j++) {
                double v0 = (double) j / slicesZ;
                double v1 = (double) (j + 1) / slicesZ;
                double z0 = box.minZ + v0 * sizeZ;
                double z1 = box.minZ + v1 * sizeZ;
                double vz0 = vMinZ + v0 * lengthInBlocks;
                double vz1 = vMinZ + v1 * lengthInBlocks;

                // All four cell corners are sampled. The top takes the highest and the bottom the
                // lowest, so a cell tilted both ways still covers the surface inside it.
                double t00 = sampleHeight(box, topPlanes, fTilted, x0, z0, true);
                double t10 = sampleHeight(box, topPlanes, fTilted, x1, z0, true);
                double t01 = sampleHeight(box, topPlanes, fTilted, x0, z1, true);
                double t11 = sampleHeight(box, topPlanes, fTilted, x1, z1, true);
                double sliceTopGrid = Math.min(box.maxY, Math.max(Math.max(t00, t10), Math.max(t01, t11)));

                double b00 = sampleHeight(box, botPlanes, fTilted, x0, z0, false);
                double b10 = sampleHeight(box, botPlanes, fTilted, x1, z0, false);
                double b01 = sampleHeight(box, botPlanes, fTilted, x0, z1, false);
                double b11 = sampleHeight(box, botPlanes, fTilted, x1, z1, false);
                double sliceBotGrid = Math.max(box.minY, Math.min(Math.min(b00, b10), Math.min(b01, b11)));

                // Convert to vanilla grid for ABB
                double vSliceTop = grid.toVanillaGrid(sliceTopGrid);
                double vSliceBot = grid.toVanillaGrid(sliceBotGrid);

                // Cells with no usable height are dropped, just as strips are.
                if (vSliceTop > vSliceBot + 0.005) {
                    ABB sliceABB = new ABB(vx0, vSliceBot, vz0, vx1, vSliceTop, vz1);
                    output.add(sliceABB);
                }
            }
        }
    }

    /**
     * Sample the little-grid surface height at (x,z) for either the top or bottom surface
     * of the transformable box. Uses plane projection when available and falls back to
     * corner interpolation if necessary. Values are clamped to the box Y bounds.
     */
    private static double sampleHeight(LittleTransformableBox box, List<NormalPlaneF> planes, Vec3f[] tilted, double x, double z, boolean top) {
        // For the top surface, the box starts at maxY and each plane can only lower it. Taking the
        // minimum keeps the lowest top plane at (x, z) when several apply.
        if (top) {
            double y = box.maxY;
            boolean projected = false;
            if (planes != null && !planes.isEmpty()) {
                for (NormalPlaneF plane : planes) {
                    // The plane is solved for Y at this X and Z; a null, NaN or infinite result
                    // adds nothing.
                    Float proj = plane.project(Axis.X, Axis.Z, Axis.Y, (float) x, (float) z);
                    if (proj != null && !Float.isNaN(proj) && !Float.isInfinite(proj)) {
                        y = Math.min(y, proj);
                        projected = true;
                    }
                }
            }
            // Only when at least one plane gave a height is the result returned, floored at minY;
            // otherwise control falls through to the corner interpolation.
            if (projected) return Math.max(box.minY, y);
        } else {
            // The bottom surface is the mirror case: it starts at minY, each plane can only raise
            // it, and the result is capped at maxY.
            double y = box.minY;
            boolean projected = false;
            if (planes != null && !planes.isEmpty()) {
                for (NormalPlaneF plane : planes) {
                    Float proj = plane.project(Axis.X, Axis.Z, Axis.Y, (float) x, (float) z);
                    if (proj != null && !Float.isNaN(proj) && !Float.isInfinite(proj)) {
                        y = Math.max(y, proj);
                        projected = true;
                    }
                }
            }
            if (projected) return Math.min(box.maxY, y);
        }

        // Fallback: bilinear interpolation across the box footprint using tilted corners when possible.
        if (tilted != null && tilted.length >= 8) {
            // Each footprint column has a top and a bottom tilted corner, so the top surface takes
            // the higher y of the pair and the bottom surface the lower.
            double c00 = top ? Math.max(tilted[4].y, tilted[6].y) : Math.min(tilted[4].y, tilted[6].y); // minX,minZ
            double c01 = top ? Math.max(tilted[5].y, tilted[7].y) : Math.min(tilted[5].y, tilted[7].y); // minX,maxZ
            double c10 = top ? Math.max(tilted[0].y, tilted[2].y) : Math.min(tilted[0].y, tilted[2].y); // maxX,minZ
            double c11 = top ? Math.max(tilted[1].y, tilted[3].y) : Math.min(tilted[1].y, tilted[3].y); // maxX,maxZ

            double dx = box.maxX - box.minX;
            double dz = box.maxZ - box.minZ;
            // u and v are the point's fractional position across the footprint, clamped to 0..1,
            // and they are 0 when the footprint has no width on that axis.
            double u = dx > 0 ? Math.min(1.0, Math.max(0.0, (x - box.minX) / dx)) : 0.0;
            double v = dz > 0 ? Math.min(1.0, Math.max(0.0, (z - box.minZ) / dz)) : 0.0;

            // Bilinear blend of the four column heights. At u=0.5 and v=0, with c00=8 and c10=4,
            // the result is 0.5·8 + 0.5·4 = 6.
            double interpolatedY = (1 - u) * (1 - v) * c00
                                 + (1 - u) * v * c01
                                 + u * (1 - v) * c10
                                 + u * v * c11;
            // The interpolated value is clamped into the box's own Y range.
            return Math.min(box.maxY, Math.max(box.minY, interpolatedY));
        }

        // Final fallback
        return top ? box.maxY : box.minY;
    }
}
