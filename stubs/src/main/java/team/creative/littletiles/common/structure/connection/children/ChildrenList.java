// Stand-in for LittleTiles' ChildrenList: the children of a structure or a group, in order.
package team.creative.littletiles.common.structure.connection.children;

import java.util.ArrayList;
import java.util.List;

public class ChildrenList<T> {
    private List<T> children = new ArrayList<>();

    public List<T> children() {
        return children;
    }
}
