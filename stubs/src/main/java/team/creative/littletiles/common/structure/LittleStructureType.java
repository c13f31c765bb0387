// Stand-in for LittleTiles' LittleStructureType: a registered kind of structure that builds its instances.
package team.creative.littletiles.common.structure;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import team.creative.creativecore.common.util.math.base.Facing;
import team.creative.littletiles.common.block.little.tile.group.LittleGroup;
import team.creative.littletiles.common.block.little.tile.parent.IStructureParentCollection;
import team.creative.littletiles.common.placement.box.LittlePlaceBox;
import team.creative.littletiles.common.structure.attribute.LittleAttributeBuilder;

public class LittleStructureType {
    public final String id;
    public final int attribute;
    private final BiFunction<LittleStructureType, IStructureParentCollection, ? extends LittleStructure> factory;

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public <T extends LittleStructure> LittleStructureType(String id, Class<T> structureClass, BiFunction factory, LittleAttributeBuilder attribute) {
        this.id = id;
        this.factory = factory;
        this.attribute = attribute.build();
    }

    public LittleStructure createStructure(IStructureParentCollection mainBlock) {
        return factory.apply(this, mainBlock);
    }

    public boolean isTicking() {
        return (attribute & LittleAttributeBuilder.TICKING) != 0;
    }

    public List<LittlePlaceBox> getSpecialBoxes(LittleGroup group) {
        return new ArrayList<>();
    }

    /** The value of a directional field ("facing") as the group's structure data stores it. */
    public Object loadDirectional(LittleGroup group, String key) {
        return Facing.values()[group.getStructureTag().getInt(key)];
    }
}
