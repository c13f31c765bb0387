/*
 * Mutable holder for one effect's id, display name, current stage, order within that stage, and
 * the set of stages it may occupy. LayerConfig moves items by rewriting stage and order, and
 * checks isStageAllowed before changing stage.
 */
package net.zalrivik.comshake.layers;

import java.util.HashSet;
import java.util.Set;

/**
 * Represents a single layer effect that can be assigned to a pipeline stage.
 */
public class LayerItem {
    private String id;
    private String displayName;
    private int stage;
    private int orderInStage;
    private Set<Integer> allowedStages = new HashSet<>();

    public LayerItem(String id, String displayName, int defaultStage, int defaultOrder, Set<Integer> allowedStages) {
        this.id = id;
        this.displayName = displayName;
        this.stage = defaultStage;
        this.orderInStage = defaultOrder;
        // The caller's set is copied into a new HashSet, so immutable inputs such as Set.of stay
        // usable, and later changes to the caller's set do not reach this item.
        this.allowedStages = new HashSet<>(allowedStages);
    }

    public LayerItem(LayerItem other) {
        this.id = other.id;
        this.displayName = other.displayName;
        this.stage = other.stage;
        this.orderInStage = other.orderInStage;
        this.allowedStages = new HashSet<>(other.allowedStages);
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public int getOrderInStage() {
        return orderInStage;
    }

    public void setOrderInStage(int orderInStage) {
        this.orderInStage = orderInStage;
    }

    /**
     * This returns the item's own set, so a caller that changes it changes which stages the item
     * allows.
     */
    public Set<Integer> getAllowedStages() {
        return allowedStages;
    }

    public boolean isStageAllowed(int stageId) {
        return allowedStages.contains(stageId);
    }
}
