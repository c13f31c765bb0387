// Stand-in for LittleTiles' PlacementContext: one block a placement works on.
package team.creative.littletiles.common.placement;

import team.creative.littletiles.common.block.entity.BETiles;
import team.creative.littletiles.common.block.little.tile.parent.IParentCollection;

public class PlacementContext {
    private final BETiles be;
    private final IParentCollection parent;

    public PlacementContext(BETiles be, IParentCollection parent) {
        this.be = be;
        this.parent = parent;
    }

    public IParentCollection getParent() {
        return parent;
    }

    public BETiles getBE() {
        return be;
    }
}
