/*
 * Redirects the getConfig call inside ExactAreaSelectionMode.select. When the config has only one
 * of "pos1" and "pos2", the present one is copied into the missing key. Both corners then hold the
 * same position before select reads them.
 */
package net.zalrivik.bettertiles.mixin;

import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import team.creative.littletiles.common.item.component.SelectionComponent;
import team.creative.littletiles.common.placement.selection.ExactAreaSelectionMode;

@Mixin(value = ExactAreaSelectionMode.class, remap = false)
public class ExactAreaSelectionModeMixin {

    /**
     * If the selection config has only one of "pos1"/"pos2", copy it to the
     * missing one before the selection is evaluated.
     */
    @Redirect(method = "select",
              at = @At(value = "INVOKE",
                       target = "Lteam/creative/littletiles/common/item/component/SelectionComponent;getConfig()Lnet/minecraft/nbt/CompoundTag;"))
    private CompoundTag bettertiles$ensureBothPositions(
            SelectionComponent instance) {
        CompoundTag tag = instance.getConfig();
        if (tag != null) {
            if (tag.contains("pos1") && !tag.contains("pos2")) {
                // copy() gives the new key its own tag, so the two keys never share one object.
                tag.put("pos2", tag.get("pos1").copy());
            } else if (tag.contains("pos2") && !tag.contains("pos1")) {
                tag.put("pos1", tag.get("pos2").copy());
            }
        }
        // A null tag is passed back unchanged, and the original code handles it.
        return tag;
    }
}
