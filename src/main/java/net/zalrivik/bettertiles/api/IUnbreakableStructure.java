/*
 * Declares an unbreakable flag getter and setter, plus a static helper that removes the
 * "unbreakable" key from a group's structure tag and from every nested child group.
 */
package net.zalrivik.bettertiles.api;

import team.creative.littletiles.common.block.little.tile.group.LittleGroup;

public interface IUnbreakableStructure {
    boolean bettertiles$isUnbreakable();

    void bettertiles$setUnbreakable(boolean unbreakable);

    /**
     * Recurses depth-first; a null group, tag or children list just ends that branch.
     */
    static void stripUnbreakable(LittleGroup group) {
        if (group == null) {
            return;
        }
        if (group.getStructureTag() != null) {
            group.getStructureTag().remove("unbreakable");
        }
        if (group.children != null) {
            for (var child : group.children.all()) {
                stripUnbreakable(child);
            }
        }
    }
}
