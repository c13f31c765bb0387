/*
 * Adds a light color choice to LittleLight, stored as a LightColorType id and saved in the
 * structure's extra NBT under light_color_type. Loading maps data that has only light_r/g/b to a
 * type by RGB, and otherwise falls back to the default. The block state for the chosen type is
 * cached and rebuilt whenever load or setColorType changes the id.
 */
package net.zalrivik.bettertiles.mixin;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;
import net.zalrivik.bettertiles.api.ILightColorHolder;
import net.zalrivik.bettertiles.api.LightColorType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import team.creative.littletiles.common.structure.type.LittleLight;

/**
 * Mixin into LittleLight to add color type tracking.
 * The color type id is saved alongside the structure and used to look up the light block state.
 */
@Mixin(value = LittleLight.class, remap = false)
public class LittleLightMixin implements ILightColorHolder {
    
    /**
     * New instances start with the default id, so a light that is never loaded or set still saves
     * a valid value.
     */
    @Unique private String bettertiles$colorTypeId = LightColorType.DEFAULT.getId();
    
    // Transient cache - not serialized
    @Unique private BlockState bettertiles$cachedBlockState = null;
    
    @Unique
    private void bettertiles$updateCachedBlockState() {
        LightColorType type = LightColorType.byId(bettertiles$colorTypeId);
        bettertiles$cachedBlockState = type.getState();
    }
    
    @Inject(method = "loadExtra", at = @At("TAIL"))
    private void bettertiles$onLoadExtra(CompoundTag nbt, HolderLookup.Provider provider, CallbackInfo ci) {
        if (nbt.contains("light_color_type")) {
            bettertiles$colorTypeId = nbt.getString("light_color_type");
        } else if (nbt.contains("light_r")) {
            // Legacy: color not saved, fall back to RGB
            int r = nbt.getInt("light_r");
            int g = nbt.getInt("light_g");
            int b = nbt.getInt("light_b");
            bettertiles$colorTypeId = LightColorType.byRgb(r, g, b).getId();
        } else {
            bettertiles$colorTypeId = LightColorType.DEFAULT.getId();
        }
        // Refreshing here keeps the cached state in step with the id just read, whichever branch
        // set it.
        bettertiles$updateCachedBlockState();
    }
    
    @Inject(method = "saveExtra", at = @At("TAIL"))
    private void bettertiles$onSaveExtra(CompoundTag nbt, HolderLookup.Provider provider, CallbackInfo ci) {
        // The id is written on every save, even when it is the default.
        nbt.putString("light_color_type", bettertiles$colorTypeId);
    }
    
    @Override
    public String bettertiles$getColorTypeId() {
        return bettertiles$colorTypeId;
    }
    
    @Override
    public void bettertiles$setColorType(LightColorType type) {
        bettertiles$colorTypeId = type.getId();
        bettertiles$updateCachedBlockState();
    }
    
    @Override
    public BlockState bettertiles$getCachedState() {
        // Fills the cache lazily for instances whose id came only from the field initializer,
        // since only load and setColorType refresh it.
        if (bettertiles$cachedBlockState == null && bettertiles$colorTypeId != null) {
            bettertiles$updateCachedBlockState();
        }
        return bettertiles$cachedBlockState;
    }
}
