/*
 * Adds two saved flags, unbreakable and hidden, to every LittleTiles structure and changes
 * behavior based on them. The flags are read back in load and written in saveInternalExtra, so
 * those two hooks are the only way they survive a save; a missing key loads as false. Hidden is
 * inherited: a structure counts as hidden if it, or any structure reached by walking up its parent
 * chain, is flagged, and hidden structures report no wrench info. A dropped structure item has its
 * stored group passed through both strip helpers, and light structures re-apply block attributes
 * when an internal output changes.
 */
package net.zalrivik.bettertiles.mixin;

import java.util.Collections;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.zalrivik.bettertiles.BetterTilesMod;
import net.zalrivik.bettertiles.api.IHiddenStructure;
import net.zalrivik.bettertiles.api.ILittleStructureBlocks;
import net.zalrivik.bettertiles.api.IUnbreakableStructure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import team.creative.littletiles.api.common.tool.ILittleTool;
import team.creative.littletiles.common.block.little.tile.group.LittleGroup;
import team.creative.littletiles.common.block.little.tile.parent.IStructureParentCollection;
import team.creative.littletiles.common.structure.LittleStructure;
import team.creative.littletiles.common.structure.connection.block.StructureBlockConnector;
import team.creative.littletiles.common.structure.connection.children.StructureChildConnection;
import team.creative.littletiles.common.structure.signal.output.InternalSignalOutput;
import team.creative.littletiles.common.structure.type.LittleLight;

@Mixin(value = LittleStructure.class, remap = false)
public class LittleStructureMixin implements IUnbreakableStructure, IHiddenStructure, ILittleStructureBlocks {

    @Shadow
    public IStructureParentCollection mainBlock;

    /**
     * Shadow of the target's connector list, exposed through bettertiles$getBlocks.
     */
    @Shadow
    private List<StructureBlockConnector> blocks;

    /**
     * Returns the target's own list object, so a caller that edits it edits the structure's
     * connectors.
     */
    @Override
    public List<StructureBlockConnector> bettertiles$getBlocks() { return blocks; }

    /**
     * Set by the setter or by load, and written by saveInternalExtra only when true.
     */
    @Unique
    private boolean bettertiles$unbreakable = false;

    /**
     * Holds only this structure's own flag; inheritance from parents is computed in
     * bettertiles$isHidden.
     */
    @Unique
    private boolean bettertiles$hidden = false;

    @Override
    public boolean bettertiles$isUnbreakable() {
        return this.bettertiles$unbreakable;
    }

    @Override
    public void bettertiles$setUnbreakable(boolean unbreakable) {
        this.bettertiles$unbreakable = unbreakable;
    }

    @Override
    public boolean bettertiles$isHidden() {
        // If this structure itself is hidden, return immediately.
        if (this.bettertiles$hidden) return true;

        // Any throwable from the parent lookup gives false instead of propagating, so the wrench
        // hooks below never fail because of it.
        try {
            // The cast goes through Object because at compile time the mixin class is not a
            // LittleStructure subtype.
            LittleStructure self = (LittleStructure) (Object) this;
            // A root structure is hidden only by its own flag.
            if (!self.hasParent()) return false;

            StructureChildConnection conn = self.getParent();
            if (conn == null) return false;

            LittleStructure parent = conn.getStructure();
            // The parent runs this same method, so the check recurses up the chain: if the
            // grandparent is flagged and the parent and child are not, the child asks the parent,
            // the parent asks the grandparent, and true comes back down.
            if (!(parent instanceof IHiddenStructure hb) || !hb.bettertiles$isHidden()) return false;

            // Hidden because the parent structure is hidden.
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    public void bettertiles$setHidden(boolean hidden) {
        this.bettertiles$hidden = hidden;
    }

    /**
     * Cancels at HEAD with false only when hidden; otherwise the original method runs and decides.
     */
    @Inject(method = "hasWrenchInfo", at = @At("HEAD"), cancellable = true)
    private void bettertiles$onHasWrenchInfo(CallbackInfoReturnable<Boolean> cir) {
        if (bettertiles$isHidden()) {
            cir.setReturnValue(false);
        }
    }

    /**
     * A hidden structure gets an empty immutable list, so no wrench lines are shown.
     */
    @Inject(method = "wrenchInfo", at = @At("HEAD"), cancellable = true)
    private void bettertiles$onWrenchInfo(CallbackInfoReturnable<List<Component>> cir) {
        if (bettertiles$isHidden()) {
            cir.setReturnValue(Collections.emptyList());
        }
    }

    /**
     * Runs at TAIL, after the original load, and sets each flag in both branches, so a load always
     * replaces the previous value instead of keeping it when the key is absent.
     */
    @Inject(method = "load", at = @At("TAIL"))
    private void bettertiles$onLoad(CompoundTag nbt, HolderLookup.Provider provider, CallbackInfo ci) {
        if (nbt.contains("unbreakable"))
            this.bettertiles$unbreakable = nbt.getBoolean("unbreakable");
        else
            this.bettertiles$unbreakable = false;
        if (nbt.contains("hidden"))
            this.bettertiles$hidden = nbt.getBoolean("hidden");
        else
            this.bettertiles$hidden = false;
    }

    /**
     * Removes a key when its flag is false, so tags for ordinary structures carry neither key; the
     * preview argument is ignored, so previews are tagged too.
     */
    @Inject(method = "saveInternalExtra", at = @At("TAIL"))
    private void bettertiles$onSaveInternalExtra(CompoundTag nbt, HolderLookup.Provider provider, boolean preview, CallbackInfo ci) {
        if (this.bettertiles$unbreakable)
            nbt.putBoolean("unbreakable", true);
        else
            nbt.remove("unbreakable");

        if (this.bettertiles$hidden)
            nbt.putBoolean("hidden", true);
        else
            nbt.remove("hidden");
    }

    /**
     * Runs at RETURN on the finished drop: decodes the item's stored group, passes it through both
     * strip helpers, and saves it back into the same stack; empty stacks, missing data or a null
     * group leave the item as it is.
     */
    @Inject(method = "getStructureDrop", at = @At("RETURN"))
    private void bettertiles$onGetStructureDrop(CallbackInfoReturnable<ItemStack> cir) {
        ItemStack stack = cir.getReturnValue();
        if (stack != null && !stack.isEmpty()) {
            CompoundTag tag = ILittleTool.getData(stack);
            if (tag != null) {
                LittleGroup group = LittleGroup.load(tag);
                if (group != null) {
                    IUnbreakableStructure.stripUnbreakable(group);
                    IHiddenStructure.stripHidden(group);
                    ILittleTool.setData(stack, LittleGroup.save(group));
                }
            }
        }
    }

    /**
     * Lets a LittleLight re-apply its block attributes whenever one of its internal outputs changes.
     */
    @Inject(method = "receiveInternalOutputChange", at = @At("HEAD"))
    private void bettertiles$onReceiveInternalOutputChange(InternalSignalOutput output, CallbackInfo ci) {
        // Runs at HEAD, before the original handles the change; a failure is logged and swallowed,
        // so the original method still runs.
        if ((Object) this instanceof LittleLight light) {
            try {
                light.tryAttributeChangeForBlocks();
            } catch (Exception e) {
                BetterTilesMod.LOGGER.error("[BETILES-LIGHT] tryAttributeChangeForBlocks failed", e);
            }
        }
    }

    /**
     * Suppresses the LTDiag calls made while switching between entity and block form.
     */
    @Redirect(method = "changeToEntityForm", at = @At(value = "INVOKE", target = "Lteam/creative/littletiles/LTDiag;changeToEntity(ZLjava/lang/Object;)V"), require = 0)
    private void bettertiles$redirectChangeToEntity(boolean isClient, Object pos) { }

    /**
     * With require = 0 the mixin still applies when this call site is absent; where it is present,
     * the empty body drops the call.
     */
    @Redirect(method = "changeToBlockForm", at = @At(value = "INVOKE", target = "Lteam/creative/littletiles/LTDiag;changeToBlock(Z)V"), require = 0)
    private void bettertiles$redirectChangeToBlock(boolean isClient) { }
}
