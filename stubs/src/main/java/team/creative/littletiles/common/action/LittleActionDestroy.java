// Stand-in for LittleTiles' LittleActionDestroy: breaks the tile a player aims at, with the structures it removes.
package team.creative.littletiles.common.action;

import team.creative.littletiles.common.structure.LittleStructure;

public class LittleActionDestroy {
    public static class StructurePreview {
        public final LittleStructure structure;

        public StructurePreview(LittleStructure structure) {
            this.structure = structure;
        }
    }
}
