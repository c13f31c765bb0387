/*
 * Wraps each call to StructureChildConnection.save inside LevelChildrenList.save. A null child
 * entry is written as a fresh empty tag rather than being dereferenced. Non-null entries save
 * exactly as before.
 */
package net.zalrivik.bettertiles.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import team.creative.littletiles.common.structure.connection.children.LevelChildrenList;
import team.creative.littletiles.common.structure.connection.children.StructureChildConnection;

@Mixin(value = LevelChildrenList.class, remap = false)
public abstract class LevelChildrenListMixin {

    // Save null child connections as empty tags instead of failing
    @WrapOperation(
            method = "save",
            at = @At(value = "INVOKE",
                    target = "Lteam/creative/littletiles/common/structure/connection/children/StructureChildConnection;save(Lnet/minecraft/nbt/CompoundTag;)Lnet/minecraft/nbt/CompoundTag;")
    )
    private CompoundTag bettertiles$safeSaveChild(StructureChildConnection instance, CompoundTag tag,
            Operation<CompoundTag> original) {
        // In this case the tag argument is left untouched, and the caller gets a separate empty
        // CompoundTag for that slot.
        if (instance == null) {
            return new CompoundTag();
        }
        return original.call(instance, tag);
    }
}
