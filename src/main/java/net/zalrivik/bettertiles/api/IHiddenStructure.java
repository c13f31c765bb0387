/*
 * Declares a hidden flag getter and setter, plus a static helper that removes the "hidden" key
 * from a group's structure tag and from every nested child group.
 */
package net.zalrivik.bettertiles.api;

import team.creative.littletiles.common.block.little.tile.group.LittleGroup;

public interface IHiddenStructure {
    boolean bettertiles$isHidden();

    void bettertiles$setHidden(boolean hidden);

    /**
     * Recurses depth-first; a null group, tag or children list just ends that branch.
     */
    static void stripHidden(LittleGroup group) {
        if (group == null) {
            return;
        }
        if (group.getStructureTag() != null) {
            group.getStructureTag().remove("hidden");
        }
        if (group.children != null) {
            for (var child : group.children.all()) {
                stripHidden(child);
            }
        }
    }
}
