// Stand-in for LittleTiles' LittleActionPlace: places a preview's tiles and builds the structure its tag names
// (in the block entity of its origin block).
package team.creative.littletiles.common.action;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import team.creative.littletiles.common.block.entity.BETiles;
import team.creative.littletiles.common.block.little.tile.group.LittleGroupAbsolute;
import team.creative.littletiles.common.placement.PlacementPreview;
import team.creative.littletiles.common.structure.LittleStructure;
import team.creative.littletiles.common.structure.LittleStructureType;
import team.creative.littletiles.common.structure.registry.LittleStructureRegistry;

public class LittleActionPlace {
    public enum PlaceAction {
        ABSOLUTE
    }

    public final PlacementPreview preview;

    public LittleActionPlace(PlaceAction action, PlacementPreview preview) {
        this.preview = preview;
    }

    /** Places it; returns the structure built, or null if the tag names no structure type. */
    public LittleStructure action(Level level) {
        return place(level, true);
    }

    /** The client's copy of what the server placed, as the block update brings it: the structure is loaded. */
    public LittleStructure load(Level level) {
        return place(level, false);
    }

    private LittleStructure place(Level level, boolean placed) {
        LittleGroupAbsolute previews = preview.previews;
        CompoundTag tag = previews.group.getStructureTag();
        LittleStructureType type = LittleStructureRegistry.get(tag.getString("id"));
        if (type == null) return null;
        BETiles be = BETiles.getOrCreate(level, previews.pos);
        LittleStructure structure = be.addStructure(type, previews.group.getGrid(), previews.group.tiles(), tag, level.registryAccess());
        if (placed) structure.afterPlaced();
        else structure.postLoad();
        be.setChanged();
        return structure;
    }
}
