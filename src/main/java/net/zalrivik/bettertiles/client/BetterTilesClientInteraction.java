/*
 * Runs each client tick and turns holding the use key while looking at a BetterTiles screen into
 * touch packets for the server. onClientTick aims through raycastScreen, which tests candidate
 * screens with intersectScreen and keeps the nearest hit not blocked by terrain. The static fields
 * track one touch at a time: the first hit sends "click", later pixel changes on the same channel
 * send "drag", and sendTouchEnd sends "up" and clears the state. Every exit path (open GUI,
 * LittleTiles tool in hand, key released, aim lost, channel switch) ends an active touch.
 */
package net.zalrivik.bettertiles.client;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.zalrivik.bettertiles.client.mouse.PlayerMouseClientManager;
import net.zalrivik.bettertiles.network.ScreenTouchPayload;
import net.zalrivik.bettertiles.structure.screen.BetterTilesScreen;
import net.zalrivik.bettertiles.structure.screen.ScreenManager;

import team.creative.creativecore.common.level.IOrientatedLevel;
import team.creative.creativecore.common.util.math.base.Facing;
import team.creative.creativecore.common.util.math.origin.IOriginPose;
import team.creative.littletiles.api.common.tool.ILittlePlacer;
import team.creative.littletiles.api.common.tool.ILittleSelector;
import team.creative.littletiles.api.common.tool.ILittleShaper;
import team.creative.littletiles.api.common.tool.ILittleTool;
import team.creative.littletiles.common.math.box.SurroundingBox;

@OnlyIn(Dist.CLIENT)
public class BetterTilesClientInteraction {
    /**
     * State of the single touch in progress. lastPx and lastPy use -1 to mean no touch and
     * sendTouchEnd resets them, while lastU and lastV keep their last values.
     */
    private static boolean isInteracting = false;
    private static String lastChannel = null;
    private static int lastPx = -1, lastPy = -1;
    private static double lastU = 0, lastV = 0;

    /**
     * One screen hit: the world-space hit point, the normalized 0..1 coordinates, and the pixel
     * those round to.
     */
    private static class HitScreenResult {
        final BetterTilesScreen screen;
        final Vec3 hitVec;
        final double normU, normV;
        final int pixelX, pixelY;
        HitScreenResult(BetterTilesScreen screen, Vec3 hitVec, double normU, double normV, int pixelX, int pixelY) {
            this.screen = screen; this.hitVec = hitVec; this.normU = normU; this.normV = normV; this.pixelX = pixelX; this.pixelY = pixelY;
        }
    }

    /**
     * The mouse-manager checks run first on every tick, even when no world is loaded or a GUI is
     * open.
     */
    public static void onClientTick(ClientTickEvent.Post event) {
        PlayerMouseClientManager.checkAndSendCursorPos();
        PlayerMouseClientManager.checkGlobalMouseState();
        
        final Minecraft mc = Minecraft.getInstance();
        final boolean useKeyDown;
        
        // A missing player or level, or an open GUI, ends any touch, so the server never sees a
        // "click" left without a matching "up".
        if (mc.player == null || mc.level == null || mc.screen != null) {
            if (isInteracting) sendTouchEnd();
            return;
        }

        useKeyDown = mc.options.keyUse.isDown();
        if (useKeyDown) {
            ItemStack held = mc.player.getMainHandItem();
            // LittleTiles tools keep their own right-click behaviour
            if (held.getItem() instanceof ILittleTool || held.getItem() instanceof ILittlePlacer || 
                held.getItem() instanceof ILittleShaper || held.getItem() instanceof ILittleSelector) {
                if (isInteracting) sendTouchEnd();
                return;
            }

            HitScreenResult hit = raycastScreen(mc.player);
            if (hit != null) {
                // On the first hit the channel and pixel are stored, the arm swings once, and
                // "click" is sent. After a channel switch has ended a touch, a key still held
                // starts a new "click" here on the next tick.
                if (!isInteracting) {
                    isInteracting = true;
                    lastChannel = hit.screen.channel;
                    lastPx = hit.pixelX; lastPy = hit.pixelY;
                    lastU = hit.normU; lastV = hit.normV;
                    mc.player.swing(InteractionHand.MAIN_HAND);
                    PacketDistributor.sendToServer(new ScreenTouchPayload(
                        hit.screen.channel, "click", hit.pixelX, hit.pixelY, hit.normU, hit.normV, 1
                    ));
                } else if (!hit.screen.channel.equals(lastChannel)) {
                    // Looking onto a screen of another channel ends the touch on the first one.
                    sendTouchEnd();
                } else {
                    // "drag" is sent only when the rounded pixel changes, so holding still sends
                    // nothing. For example, on a 128-wide screen a move from u 0.500 to 0.503
                    // keeps px at 64 and sends no packet.
                    if (hit.pixelX != lastPx || hit.pixelY != lastPy) {
                        lastPx = hit.pixelX; lastPy = hit.pixelY;
                        lastU = hit.normU; lastV = hit.normV;
                        PacketDistributor.sendToServer(new ScreenTouchPayload(
                            hit.screen.channel, "drag", hit.pixelX, hit.pixelY, hit.normU, hit.normV, 1
                        ));
                    }
                }
            } else {
                if (isInteracting) sendTouchEnd();
            }
        } else {
            if (isInteracting) sendTouchEnd();
        }
    }

    /**
     * Sends "up" at the last known pixel and normalized point; max(0, ...) stops the -1 value from
     * going out as a coordinate.
     */
    private static void sendTouchEnd() {
        if (lastChannel != null) {
            PacketDistributor.sendToServer(new ScreenTouchPayload(
                lastChannel, "up", Math.max(0, lastPx), Math.max(0, lastPy), lastU, lastV, 1
            ));
        }
        // Clearing lastChannel makes a repeated call harmless, because a second call sends
        // nothing.
        isInteracting = false; lastChannel = null; lastPx = -1; lastPy = -1;
    }

    /**
     * Returns the screen hit for the current view ray, or null; a screen whose test throws counts
     * as not hit.
     */
    private static HitScreenResult raycastScreen(LocalPlayer player) {
        final Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || player == null) return null;
        final Vec3 eye = player.getEyePosition(1.0F);
        final Vec3 look = player.getViewVector(1.0F);

        // While dragging, prefer screens of the channel that was touched first
        if (isInteracting && lastChannel != null) {
            // This pass returns the first screen on the touched channel that the ray meets. It
            // skips the terrain test and the nearest-distance choice used below, so a drag stays
            // on its channel even when other screens are closer.
            for (BetterTilesScreen s : ScreenManager.getScreens(lastChannel)) {
                try {
                    HitScreenResult hit = intersectScreen(s, eye, look, player);
                    if (hit != null) return hit;
                } catch (Exception ignored) {}
            }
        }

        // General search over every screen; the hit with the smallest squared distance from the
        // eye wins.
        HitScreenResult bestHit = null;
        double bestDistSq = Double.MAX_VALUE;

        for (BetterTilesScreen screen : ScreenManager.getAllScreens()) {
            // A screen with a null or blank channel is never picked by this search.
            if (screen.channel == null || screen.channel.trim().isEmpty()) continue;
            try {
                HitScreenResult hit = intersectScreen(screen, eye, look, player);
                if (hit == null) continue;
                // Skip screens hidden behind a solid block
                ClipContext ctx = new ClipContext(eye, hit.hitVec, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player);
                // clip stops at the first collider on the segment from the eye to the screen hit.
                BlockHitResult blockHit = mc.level.clip(ctx);
                if (blockHit.getType() == HitResult.Type.BLOCK) {
                    double blockDistSq = eye.distanceToSqr(blockHit.getLocation());
                    double hitDistSq = eye.distanceToSqr(hit.hitVec);
                    // The 0.05 tolerance is in squared-distance units, so a block must be clearly
                    // in front to hide the screen: for a hit 3 blocks away (9), the block must be
                    // nearer than about 2.992 blocks (8.95).
                    if (blockDistSq < hitDistSq - 0.05) continue;
                }
                double distSq = eye.distanceToSqr(hit.hitVec);
                if (distSq < bestDistSq) { bestDistSq = distSq; bestHit = hit; }
            } catch (Exception ignored) {}
        }
        return bestHit;
    }

    /**
     * Intersects the ray with the face the screen's facing selects and falls back to the whole
     * box, then maps the point to u, v and pixel coordinates; returns null when nothing is hit
     * within range.
     */
    private static HitScreenResult intersectScreen(BetterTilesScreen screen, Vec3 eye, Vec3 look, LocalPlayer player) {
        SurroundingBox sBox; try { sBox = screen.getSurroundingBox(); } catch (Throwable ignored) { return null; }
        if (sBox == null) return null;
        AABB aabb = sBox.getAABB();
        // A non-positive interactionRange means the default reach of 256 blocks.
        double maxRange = (screen.interactionRange > 0) ? screen.interactionRange : 256.0;

        final IOrientatedLevel oLevel;
        if (screen.getStructureLevel() instanceof IOrientatedLevel ol) oLevel = ol;
        else oLevel = null;

        // Move the ray into the local space of an animated structure level
        Vec3 effEye = eye;
        Vec3 effLook = look;
        // On an oriented structure level, the eye and a far point are both moved into the level's
        // local frame, and the direction is rebuilt from them and normalized so t stays a
        // distance.
        if (oLevel != null) {
            IOriginPose pose = oLevel.getOrigin().pose();
            effEye = pose.transformInverse(eye);
            Vec3 effEnd = pose.transformInverse(eye.add(look.scale(maxRange)));
            effLook = effEnd.subtract(effEye).normalize();
        }

        Facing f = screen.getEffectiveFacing(aabb);
        Vec3 hitVec = null; double t = -1;
        
        int gc = screen.getSavedGridCount();
        // The face plane is pushed slightly outward, less for finer grids: a grid count of 32
        // gives 0.01/32 = 0.0003125, 8 is raised to 16 and gives 0.000625, and no saved grid gives
        // 0.0001.
        double offset = gc > 0 ? (0.01 / Math.max(16, gc)) : 0.0001;
        // Hits up to 0.05 past the face edges still count; u and v are clamped later.
        double margin = 0.05;

        if (f == Facing.NORTH || f == Facing.SOUTH) {
            // A ray almost parallel to the face plane is skipped so the division below never runs
            // on a near-zero denominator.
            if (Math.abs(effLook.z) > 1e-6) {
                double planeZ = f == Facing.SOUTH ? (aabb.maxZ + offset) : (aabb.minZ - offset);
                // Ray parameter to the plane: with the eye at z 0, look z 0.5 and a SOUTH face at
                // maxZ 10 plus offset 0.0001, t = 10.0001 / 0.5 = 20.0002. Only hits in front of
                // the eye and within range are kept.
                t = (planeZ - effEye.z) / effLook.z;
                if (t > 0 && t <= maxRange) {
                    hitVec = effEye.add(effLook.scale(t));
                    if (hitVec.x < aabb.minX - margin || hitVec.x > aabb.maxX + margin || hitVec.y < aabb.minY - margin || hitVec.y > aabb.maxY + margin) hitVec = null;
                }
            }
        } else if (f == Facing.WEST || f == Facing.EAST) {
            if (Math.abs(effLook.x) > 1e-6) {
                double planeX = f == Facing.EAST ? (aabb.maxX + offset) : (aabb.minX - offset);
                t = (planeX - effEye.x) / effLook.x;
                if (t > 0 && t <= maxRange) {
                    hitVec = effEye.add(effLook.scale(t));
                    if (hitVec.z < aabb.minZ - margin || hitVec.z > aabb.maxZ + margin || hitVec.y < aabb.minY - margin || hitVec.y > aabb.maxY + margin) hitVec = null;
                }
            }
        } else if (f == Facing.UP || f == Facing.DOWN) {
            // For UP and DOWN faces the edge test checks x and z against the bounds, not y.
            if (Math.abs(effLook.y) > 1e-6) {
                double planeY = f == Facing.UP ? (aabb.maxY + offset) : (aabb.minY - offset);
                t = (planeY - effEye.y) / effLook.y;
                if (t > 0 && t <= maxRange) {
                    hitVec = effEye.add(effLook.scale(t));
                    if (hitVec.x < aabb.minX - margin || hitVec.x > aabb.maxX + margin || hitVec.z < aabb.minZ - margin || hitVec.z > aabb.maxZ + margin) hitVec = null;
                }
            }
        }

        // Fall back to clipping against the whole box
        if (hitVec == null) {
            // The box fallback runs when the face test missed or the facing is none of the six
            // handled; aabb.clip gives the point where the segment meets the box.
            Vec3 end = effEye.add(effLook.scale(maxRange));
            Optional<Vec3> clip = aabb.clip(effEye, end);
            if (clip.isPresent()) {
                hitVec = clip.get();
                // The direction has unit length, so the distance to the hit equals the ray
                // parameter and the range check below stays consistent.
                t = effEye.distanceTo(hitVec);
            }
        }

        if (hitVec == null || t <= 0 || t > maxRange) return null;
        double u = BetterTilesScreen.calculateU(f, aabb, hitVec);
        double v = BetterTilesScreen.calculateV(f, aabb, hitVec);

        // Clamping also absorbs the 0.05 margin, so a hit just past an edge maps to the edge
        // pixel.
        u = Math.max(0, Math.min(1, u));
        v = Math.max(0, Math.min(1, v));
        // Pixels run from 0 to size-1: on a 128-wide screen, u 0.5 gives round(63.5) = 64 and u 1
        // gives 127.
        int px = (int) Math.round(u * (screen.pixelWidth - 1));
        int py = (int) Math.round(v * (screen.pixelHeight - 1));

        // The hit point goes back to world space so the terrain test and the distance comparison
        // in raycastScreen work in the same frame as the eye.
        Vec3 worldHit = (oLevel != null) ? oLevel.getOrigin().pose().transform(hitVec) : hitVec;
        return new HitScreenResult(screen, worldHit, u, v, px, py);
    }
}
