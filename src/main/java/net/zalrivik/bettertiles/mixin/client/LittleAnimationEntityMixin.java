package net.zalrivik.bettertiles.mixin.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zalrivik.bettertiles.api.ILightUpdatableAnimation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import team.creative.littletiles.client.render.entity.LittleEntityRenderManager;
import team.creative.littletiles.common.block.entity.BETiles;
import team.creative.littletiles.common.entity.animation.LittleAnimationEntity;
import team.creative.littletiles.common.structure.LittleStructure;
import team.creative.littletiles.common.structure.type.animation.LittleStateStructure;

/**
 * Triggers a lighting re-render of LittleTiles animation entities on the client when
 * the light around them changes or when a state transition of their structure finishes.
 *
 * The light is sampled periodically at points in and around the entity's bounding box;
 * when the brightest block/sky light value changes, the entity's blocks are marked dirty
 * and kept dirty for a few more ticks.
 */
@Mixin(value = LittleAnimationEntity.class, remap = false)
public abstract class LittleAnimationEntityMixin implements ILightUpdatableAnimation {

    /**
     * Packed values span 0 to 255, so -1 makes the first sample always count as a change.
     */
    @Unique
    private int bettertiles$lastPackedLight = -1;

    /**
     * Ticks left during which the entity's blocks are dirtied again after a light update.
     */
    @Unique
    private int bettertiles$lightRebuildCountdown = 0;

    @Shadow
    public abstract LittleEntityRenderManager getRenderManager();

    @Shadow
    public abstract LittleStructure getStructureOrNull();

    /**
     * Marks every client-side block of the sub-level as neighbour-changed, dirties 0..16 on each
     * axis and re-arms the countdown.
     */
    @Override
    public void bettertiles$triggerLightUpdate() {
        LittleAnimationEntity entity = (LittleAnimationEntity) (Object) this;
        for (BETiles block : entity.getSubLevel()) {
            if (block.isClient() && block.render != null) {
                block.render.onNeighbourChanged();
            }
        }
        // Keep rebuilding for a few ticks after the light update
        this.bettertiles$lightRebuildCountdown = 6;
        LittleEntityRenderManager manager = this.getRenderManager();
        if (manager != null) {
            manager.setBlocksDirty(0, 0, 0, 16, 16, 16);
        }
    }

    /**
     * Whether the structure was mid-transition on the previous sampled tick.
     */
    @Unique
    private boolean bettertiles$wasChanging = false;

    @Inject(method = "performTick", at = @At("TAIL"))
    private void bettertiles$onPerformTick(CallbackInfo ci) {
        LittleAnimationEntity entity = (LittleAnimationEntity) (Object) this;
        Level level = entity.level();
        // Server-side and not-yet-loaded entities are ignored.
        if (level == null || !level.isClientSide || !entity.hasLoaded()) return;

        // Force LittleTiles renderer to rebuild for a couple ticks after a light update
        if (this.bettertiles$lightRebuildCountdown > 0) {
            // Each trigger dirties once immediately and then on 6 more ticks, 7 dirty calls in
            // all.
            this.bettertiles$lightRebuildCountdown--;
            LittleEntityRenderManager manager = this.getRenderManager();
            if (manager != null) {
                manager.setBlocksDirty(0, 0, 0, 16, 16, 16);
            }
        }

        // Detect when a state transition finishes and trigger a light update
        LittleStateStructure stateStructure = null;
        LittleStructure structure = this.getStructureOrNull();
        if (structure instanceof LittleStateStructure stateStruct) {
            stateStructure = stateStruct;
        }
        boolean isChanging = (stateStructure != null) && stateStructure.isChanging();

        // On the tick a transition ends, light is refreshed at once and sampling is skipped;
        // lastPackedLight keeps its old value, so the next sample may trigger again.
        if (this.bettertiles$wasChanging && !isChanging) {
            // Transition just finished
            this.bettertiles$wasChanging = false;
            this.bettertiles$triggerLightUpdate();
            return;
        }
        this.bettertiles$wasChanging = isChanging;

        // Sample every 4 ticks when idle, every 6 ticks while a state transition runs
        int samplingFrequencyTicks = isChanging ? 6 : 4;
        // Idle entities sample on ticks 0, 4, 8 and so on; during a transition, on ticks 0, 6, 12
        // and so on.
        if (entity.tickCount % samplingFrequencyTicks != 0) {
            return;
        }

        // Sample points in and around the entity's bounding box
        AABB bb = entity.getBoundingBox();
        Vec3 center = bb.getCenter();
        BlockPos centerPos = BlockPos.containing(center);

        // Include the entity's own block position and the block above it
        BlockPos hingePos = entity.blockPosition();

        // Positions are floored to block coordinates, so when a box face lies on a block boundary
        // the 0.25 offset lands in the neighbouring block.
        BlockPos[] samplePoints = new BlockPos[] {
            centerPos,                                                  // Center
            hingePos,                                                   // Hinge (bottom)
            hingePos.above(),                                           // Hinge + 1
            BlockPos.containing(center.x, bb.maxY + 0.25, center.z),    // 0.25 above top
            BlockPos.containing(center.x, bb.minY - 0.25, center.z),    // 0.25 below bottom
            BlockPos.containing(bb.minX - 0.25, center.y, center.z),    // 0.25 W
            BlockPos.containing(bb.maxX + 0.25, center.y, center.z),    // 0.25 E
            BlockPos.containing(center.x, center.y, bb.minZ - 0.25),    // 0.25 N
            BlockPos.containing(center.x, center.y, bb.maxZ + 0.25)     // 0.25 S
        };
        
        int maxBlock = 0;
        int maxSky = 0;
        for (BlockPos p : samplePoints) {
            // Only the maximum per layer is kept, so a change at a dimmer sample point alone
            // triggers nothing.
            maxBlock = Math.max(maxBlock, level.getBrightness(LightLayer.BLOCK, p));
            maxSky = Math.max(maxSky, level.getBrightness(LightLayer.SKY, p));
        }
        // Light levels are 0–15, so 4 bits each; block 12 and sky 5 pack to 197.
        int packedLight = (maxBlock << 4) | maxSky;

        // If the brightest sampled light changed, dirty the LittleTiles entity manager
        if (this.bettertiles$lastPackedLight != packedLight) {
            this.bettertiles$lastPackedLight = packedLight;
            this.bettertiles$triggerLightUpdate();
        }
    }
}
