// Stand-in for LittleTiles' StructureChildConnection: a structure's link to its parent structure.
package team.creative.littletiles.common.structure.connection.children;

import team.creative.littletiles.common.structure.LittleStructure;

public interface StructureChildConnection {
    LittleStructure getStructure();
}
