/*
 * Draws each BetterTilesScreen's pixel buffer as one textured, full-bright quad just outside one
 * face of its bounding box. All screens with the same channel name share one GPU texture. Each
 * frame, renderTick chooses whether to upload the screen's buffer, adopt the channel's buffer or
 * reuse the existing texture, then emits the quad. ChannelTexture owns the DynamicTexture and its
 * registered location and rebuilds them when the size changes. markChannelDirty forces the next
 * render to re-upload, and cleanupAllClientTextures frees every texture and forgets every channel.
 */
package net.zalrivik.bettertiles.client.screen;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.irisshaders.iris.shadows.ShadowRenderingState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.zalrivik.bettertiles.client.gui.GuiScreenChannel;
import net.zalrivik.bettertiles.structure.screen.BetterTilesScreen;
import net.zalrivik.bettertiles.structure.screen.ScreenManager;

import org.joml.Matrix4f;

import team.creative.creativecore.common.util.math.base.Facing;
import team.creative.littletiles.common.math.box.SurroundingBox;

@OnlyIn(Dist.CLIENT)
public class BetterTilesScreenClientHandler {

    private static boolean irisShadowCheckAvailable = true;

    private static boolean isShadowPass() {
        // The first Throwable from the Iris call turns the check off for the rest of the session;
        // after that no pass counts as a shadow pass.
        if (!irisShadowCheckAvailable) return false;
        try {
            return ShadowRenderingState.areShadowsCurrentlyBeingRendered();
        } catch (Throwable ignored) {
            irisShadowCheckAvailable = false;
            return false;
        }
    }

    public static void openChannelGui(BetterTilesScreen screen, Facing facing) {
        Minecraft.getInstance().setScreen(new GuiScreenChannel(screen, facing));
    }

    public static void renderTick(BetterTilesScreen screen, PoseStack pose, MultiBufferSource buffer, BlockPos pos, float partialTicks) {
        if (isShadowPass()) return;
        // Registered on every non-shadow frame, before any other check can return.
        ScreenManager.register(screen);

        try {
            SurroundingBox sBox = null;
            try {
                // If the live box throws, the saved box is used; a null from either one skips the
                // frame.
                sBox = screen.getSurroundingBox();
            } catch (Throwable ignored) {
                sBox = screen.buildSavedSurroundingBox();
            }
            if (sBox == null) return;
            
            AABB aabb = sBox.getAABB();
            Facing renderFacing = screen.getEffectiveFacing(aabb);

            // Allocate the pixel buffer on first use
            if (screen.pixelBuffer == null) {
                screen.reallocateBuffer();
            }

            // Screens without a channel get their own private texture key
            String ch = (screen.channel == null || screen.channel.trim().isEmpty()) 
                ? "__local__" + System.identityHashCode(screen) 
                : screen.channel.trim();

            // A new entry starts with no location and dirty set, so the first branch below uploads
            // it.
            ChannelTexture ct = CLIENT_CHANNEL_TEXTURES.computeIfAbsent(ch, k -> new ChannelTexture());

            //Uploads the master pixel buffer if the channel state was marked dirty
            if (ct.location == null) {
                // If the buffer is still null or the size is not positive, upload does nothing,
                // the location stays null and the frame ends at the check below; the next frame
                // tries again.
                ct.upload(ch, screen.pixelBuffer, screen.pixelWidth, screen.pixelHeight);
                screen.dirty = false; // Sync local screen after initial shared upload
            } else if (ct.dirty || (screen.dirty && (screen.channel == null || screen.channel.trim().isEmpty()))) {
                // For a dirty channel or a dirty screen without a channel, this screen's buffer and
                // size are preferred. Otherwise the last uploaded master buffer and its size are reused.
                byte[] toUpload = (screen.pixelBuffer != null) ? screen.pixelBuffer : ct.masterBuffer;
                // The screen's size is used only when positive; for example, pixelWidth 0 falls
                // back to the channel's last width.
                int w = (screen.pixelBuffer != null && screen.pixelWidth > 0) ? screen.pixelWidth : ct.width;
                int h = (screen.pixelBuffer != null && screen.pixelHeight > 0) ? screen.pixelHeight : ct.height;
                // The uploaded array becomes the channel's master buffer by reference, not as a
                // copy.
                ct.upload(ch, toUpload, w, h);
                screen.dirty = false;
            } else if (screen.dirty) {
                // Adopt the channel's shared buffer and clear the dirty flag without a GPU upload.
                if (ct.masterBuffer != null && screen.pixelBuffer != ct.masterBuffer) {
                    // Points the screen at the same array the channel last uploaded, together with
                    // its size, so screens on one channel read one buffer.
                    screen.pixelBuffer = ct.masterBuffer;
                    screen.pixelWidth = ct.width;
                    screen.pixelHeight = ct.height;
                }
                screen.dirty = false;
            }
            
            // Reached while no upload for this channel has succeeded yet.
            if (ct.location == null) return;

            pose.pushPose();
            
            // The saved grid count is used first, then the main block's grid, then 16.
            int gridCount = screen.getSavedGridCount() > 0 ? screen.getSavedGridCount() : (screen.mainBlock != null && screen.mainBlock.getGrid() != null ? screen.mainBlock.getGrid().count : 16);
            // Example: grid 16 gives 0.01/16 = 0.000625 blocks, grid 64 gives 0.00015625, and
            // grids below 16 still use 16. This small push moves the quad off the block surface.
            float offset = (float) (0.01 / Math.max(16, gridCount));

            // The AABB is in world coordinates; subtracting pos gives the vertex coordinates
            // relative to pos.
            float minX = (float) (aabb.minX - pos.getX());
            float maxX = (float) (aabb.maxX - pos.getX());
            float minY = (float) (aabb.minY - pos.getY());
            float maxY = (float) (aabb.maxY - pos.getY());
            float minZ = (float) (aabb.minZ - pos.getZ());
            float maxZ = (float) (aabb.maxZ - pos.getZ());

            Matrix4f matrix = pose.last().pose();
            
            //renderType textPolygonOffset uses the DynamicTexture registered in ct.location
            VertexConsumer consumer = buffer.getBuffer(RenderType.textPolygonOffset(ct.location));

            // Each face lists its corners with white opaque colour, so the texture shows
            // unchanged, and light 240,240 for full brightness. On the four vertical faces v=0 is
            // the top edge (maxY), and u rises to the viewer's right when facing the face from
            // outside. A facing outside these six draws nothing.
            if (renderFacing == Facing.UP) {
                float y = maxY + offset;
                consumer.addVertex(matrix, minX, y, minZ).setColor(255, 255, 255, 255).setUv(0, 0).setUv2(240, 240);
                consumer.addVertex(matrix, minX, y, maxZ).setColor(255, 255, 255, 255).setUv(0, 1).setUv2(240, 240);
                consumer.addVertex(matrix, maxX, y, maxZ).setColor(255, 255, 255, 255).setUv(1, 1).setUv2(240, 240);
                consumer.addVertex(matrix, maxX, y, minZ).setColor(255, 255, 255, 255).setUv(1, 0).setUv2(240, 240);
            }
            else if (renderFacing == Facing.DOWN) {
                float y = minY - offset;
                consumer.addVertex(matrix, minX, y, maxZ).setColor(255, 255, 255, 255).setUv(0, 0).setUv2(240, 240);
                consumer.addVertex(matrix, minX, y, minZ).setColor(255, 255, 255, 255).setUv(0, 1).setUv2(240, 240);
                consumer.addVertex(matrix, maxX, y, minZ).setColor(255, 255, 255, 255).setUv(1, 1).setUv2(240, 240);
                consumer.addVertex(matrix, maxX, y, maxZ).setColor(255, 255, 255, 255).setUv(1, 0).setUv2(240, 240);
            }
            else if (renderFacing == Facing.SOUTH) {
                float z = maxZ + offset;
                consumer.addVertex(matrix, minX, maxY, z).setColor(255, 255, 255, 255).setUv(0, 0).setUv2(240, 240);
                consumer.addVertex(matrix, minX, minY, z).setColor(255, 255, 255, 255).setUv(0, 1).setUv2(240, 240);
                consumer.addVertex(matrix, maxX, minY, z).setColor(255, 255, 255, 255).setUv(1, 1).setUv2(240, 240);
                consumer.addVertex(matrix, maxX, maxY, z).setColor(255, 255, 255, 255).setUv(1, 0).setUv2(240, 240);
            }
            else if (renderFacing == Facing.NORTH) {
                float z = minZ - offset;
                consumer.addVertex(matrix, maxX, maxY, z).setColor(255, 255, 255, 255).setUv(0, 0).setUv2(240, 240);
                consumer.addVertex(matrix, maxX, minY, z).setColor(255, 255, 255, 255).setUv(0, 1).setUv2(240, 240);
                consumer.addVertex(matrix, minX, minY, z).setColor(255, 255, 255, 255).setUv(1, 1).setUv2(240, 240);
                consumer.addVertex(matrix, minX, maxY, z).setColor(255, 255, 255, 255).setUv(1, 0).setUv2(240, 240);
            }
            else if (renderFacing == Facing.EAST) {
                float x = maxX + offset;
                consumer.addVertex(matrix, x, maxY, maxZ).setColor(255, 255, 255, 255).setUv(0, 0).setUv2(240, 240);
                consumer.addVertex(matrix, x, minY, maxZ).setColor(255, 255, 255, 255).setUv(0, 1).setUv2(240, 240);
                consumer.addVertex(matrix, x, minY, minZ).setColor(255, 255, 255, 255).setUv(1, 1).setUv2(240, 240);
                consumer.addVertex(matrix, x, maxY, minZ).setColor(255, 255, 255, 255).setUv(1, 0).setUv2(240, 240);
            }
            else if (renderFacing == Facing.WEST) {
                float x = minX - offset;
                consumer.addVertex(matrix, x, maxY, minZ).setColor(255, 255, 255, 255).setUv(0, 0).setUv2(240, 240);
                consumer.addVertex(matrix, x, minY, minZ).setColor(255, 255, 255, 255).setUv(0, 1).setUv2(240, 240);
                consumer.addVertex(matrix, x, minY, maxZ).setColor(255, 255, 255, 255).setUv(1, 1).setUv2(240, 240);
                consumer.addVertex(matrix, x, maxY, maxZ).setColor(255, 255, 255, 255).setUv(1, 0).setUv2(240, 240);
            }

            pose.popPose();
            
        } catch (Exception ignored) {}
    }

    /**
     * GPU state for one channel. masterBuffer is the last array uploaded, kept so other screens on
     * the channel can adopt it.
     */
    private static class ChannelTexture {
        DynamicTexture texture = null;
        ResourceLocation location = null;
        int width = -1, height = -1;
        byte[] masterBuffer = null;
        /**
         * Starts true so a new entry uploads; it is volatile, so a write from markChannelDirty
         * made on another thread is seen by the next render.
         */
        volatile boolean dirty = true;

        void upload(String ch, byte[] pixels, int w, int h) {
            // Null pixels or a non-positive size leave everything unchanged, including dirty.
            if (pixels == null || w <= 0 || h <= 0) return;
            masterBuffer = pixels;

            // When the size changes, the old location is released and the old texture closed
            // before one of the new size is made. Each step is guarded on its own, so one failure
            // does not stop the other.
            if (texture == null || width != w || height != h) {
                if (texture != null) {
                    try { if (location != null) Minecraft.getInstance().getTextureManager().release(location); } catch (Throwable ignored) {}
                    try { texture.close(); } catch (Throwable ignored) {}
                }
                width = w; height = h;
                texture = new DynamicTexture(w, h, false);
                texture.setFilter(false, false);
                String safeChannel = ch.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]", "_");
                if (safeChannel.isEmpty()) safeChannel = "default";
                // Example: channel "Lobby Screen" becomes "lobby_screen" followed by its absolute
                // hash. The hash keeps channels that sanitize alike, such as "a b" and "a!b", at
                // distinct locations.
                location = ResourceLocation.fromNamespaceAndPath("bettertiles", "screen_" + safeChannel + "_" + Math.abs(ch.hashCode()));
                Minecraft.getInstance().getTextureManager().register(location, texture);
            }

            NativeImage nativeImage = texture.getPixels();
            if (nativeImage != null) {
                // Bytes are read as RGBA, four per pixel, row by row; for example 255,0,0,255
                // packs to 0xFF0000FF. If the buffer is shorter than w*h*4, pixels past its end
                // keep their previous contents.
                int limit = Math.min(pixels.length, w * h * 4);
                int idx = 0;
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        if (idx + 3 < limit) {
                            int r = pixels[idx] & 0xFF;
                            int g = pixels[idx+1] & 0xFF;
                            int b = pixels[idx+2] & 0xFF;
                            int a = pixels[idx+3] & 0xFF;
                            // Pack RGBA bytes as (a << 24) | (b << 16) | (g << 8) | r for setPixelRGBA
                            nativeImage.setPixelRGBA(x, y, (a << 24) | (b << 16) | (g << 8) | r);
                            idx += 4;
                        }
                    }
                }
                texture.upload();
            }
            // Cleared even when getPixels returned null and nothing reached the GPU.
            dirty = false;
        }

        /**
         * Keeps masterBuffer and dirty. Clearing the location makes the next renderTick for this
         * entry take the first-upload branch.
         */
        void delete() {
            if (texture != null) {
                try { if (location != null) Minecraft.getInstance().getTextureManager().release(location); } catch (Throwable ignored) {}
                try { texture.close(); } catch (Throwable ignored) {}
                texture = null;
            }
            location = null;
            width = -1; height = -1;
        }
    }

    private static final Map<String, ChannelTexture> CLIENT_CHANNEL_TEXTURES = new ConcurrentHashMap<>();

    /**
     * Only entries that a render has already created are marked; the next renderTick on that
     * channel then re-uploads from the rendering screen's buffer.
     */
    public static void markChannelDirty(String channel) {
        if (channel == null) return;
        try {
            ChannelTexture ct = CLIENT_CHANNEL_TEXTURES.get(channel.trim());
            if (ct != null) {
                ct.dirty = true;
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Each entry is deleted with its own failures ignored so the rest still run; the map is then
     * emptied, so the next render creates fresh entries.
     */
    public static void cleanupAllClientTextures() {
        for (ChannelTexture ct : CLIENT_CHANNEL_TEXTURES.values()) {
            try { ct.delete(); } catch (Throwable ignored) {}
        }
        CLIENT_CHANNEL_TEXTURES.clear();
    }
}
