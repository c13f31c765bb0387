// Stand-in for LittleTiles' LevelChildrenList: the children of a structure that live in other levels.
package team.creative.littletiles.common.structure.connection.children;

public class LevelChildrenList extends ChildrenList<StructureChildConnection> {
}
