package net.zalrivik.bettertiles.mixin.client;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.state.BlockState;
import net.zalrivik.bettertiles.api.IColoredLightRenderBox;
import net.zalrivik.bettertiles.api.ILightColorHolder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import team.creative.littletiles.client.render.tile.LittleRenderBox;
import team.creative.littletiles.common.block.little.tile.LittleTile;
import team.creative.littletiles.common.block.little.tile.parent.IParentCollection;
import team.creative.littletiles.common.math.box.LittleBox;
import team.creative.littletiles.common.structure.LittleStructure;
import team.creative.littletiles.common.structure.type.LittleLight;

/**
 * Injects into {@code getRenderingBox(LittleTile, LittleBox, RenderType)} on
 * the {@code IParentCollection} interface to set the emissive flag on LittleRenderBox
 * instances of LittleLight structures whose first output is active, and to attach
 * the light's cached colored state to the render box.
 */
@Mixin(value = IParentCollection.class, remap = false)
public interface IParentCollectionMixin {

    @Shadow
    boolean isStructure();

    /**
     * At RETURN, so the box built by the original method is changed in place; a null box is left
     * alone.
     */
    @Inject(method = "getRenderingBox", at = @At("RETURN"))
    default void bettertiles$attachColoredLight(LittleTile tile, LittleBox box, RenderType layer,
            CallbackInfoReturnable<LittleRenderBox> cir) {
        LittleRenderBox renderBox = cir.getReturnValue();
        if (renderBox != null && isStructure()) {
            // Any exception while reading the structure or its output is swallowed so rendering
            // goes on; the box keeps whatever was set before it.
            try {
                LittleStructure structure = ((IParentCollection) this).getStructure();
                if (structure instanceof LittleLight light) {
                    // Only boxes of the light structure itself become emissive.
                    if (light.getOutput(0).getState().any()) {
                        // Output 0 acts as the on switch: any set bit makes the box emissive.
                        renderBox.emissive = true;
                        if (light instanceof ILightColorHolder holder && renderBox instanceof IColoredLightRenderBox clb) {
                            BlockState state = holder.bettertiles$getCachedState();
                            // Without a cached state the box stays emissive but gets no color.
                            if (state != null) clb.bettertiles$setColoredState(state);
                        }
                    }
                }
            } catch (Exception ignored) {}
        }
    }
}
