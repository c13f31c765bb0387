/*
 * Holds the layer items, each placed in a stage from 1 to 7 with an order inside that stage, and
 * rearranges them within each item's allowed stages. createDefault builds the built-in set. moveUp
 * and moveDown either swap an item with its neighbour in the same stage or push it into the
 * nearest allowed stage above or below. Each move that changes anything ends with normalizeOrders,
 * which renumbers every stage's orders to 0..n-1. toJson and fromJson convert to and from a JSON
 * array; fromJson fills in missing allowed stages and missing built-in items, and falls back to
 * the defaults when parsing throws.
 */
package net.zalrivik.comshake.layers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Snapshot of all layer items' configuration.
 */
public class LayerConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * getItems returns this list itself, so callers share and can change it.
     */
    private final List<LayerItem> items = new ArrayList<>();

    public LayerConfig() {
    }

    /**
     * Deep copy: each item goes through LayerItem's copy constructor, so moving items in the copy
     * leaves the source config unchanged.
     */
    public LayerConfig(LayerConfig other) {
        for (LayerItem item : other.items) {
            this.items.add(new LayerItem(item));
        }
    }

    public static LayerConfig createDefault() {
        LayerConfig config = new LayerConfig();

        // Stage 1: 3D Camera Setup
        config.items.add(new LayerItem("shake", "shake", 1, 0, Set.of(1, 2, 5, 6, 7)));
        config.items.add(new LayerItem("tilt", "tilt", 1, 1, Set.of(1, 2, 5, 6, 7)));

        // Stage 2: World 3D
        // (Empty by default)

        // Stage 3: Pre-Shader Buffer
        // (Empty by default)

        // Stage 4: Post-Processing / Shaders
        config.items.add(new LayerItem("blur", "blur", 4, 0, Set.of(4, 7)));
        config.items.add(new LayerItem("chromatic", "chromatic", 4, 1, Set.of(4, 7)));
        config.items.add(new LayerItem("radialblur", "radialblur", 4, 2, Set.of(4, 7)));
        config.items.add(new LayerItem("saturation", "saturation", 4, 3, Set.of(4, 7)));

        // Stage 5: Screen 2D (Overlay)
        config.items.add(new LayerItem("flash", "flash", 5, 0, Set.of(3, 5, 6, 7)));
        config.items.add(new LayerItem("vignette", "vignette", 5, 1, Set.of(3, 5, 6, 7)));

        // Stage 6: In-Game HUD & GUI
        // (Empty by default)

        // Stage 7: Post-HUD Overlay
        config.items.add(new LayerItem("strips", "strips", 7, 0, Set.of(3, 5, 6, 7)));

        // Stage 1: FOV (only allowed in Stage 1)
        config.items.add(new LayerItem("fov", "fov", 1, 2, Set.of(1)));

        // Here the given orders already run 0..n-1 in each stage, so this call changes nothing; it
        // would close any gaps if the default orders were edited.
        config.normalizeOrders();
        return config;
    }

    public List<LayerItem> getItems() {
        return items;
    }

    /**
     * Linear search that returns the first item with a matching id, or null when there is none.
     */
    public LayerItem getItem(String id) {
        for (LayerItem item : items) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns a new list on each call, sorted with the highest order first, so index 0 is the top
     * of the stage; the items in it are the live objects.
     */
    public List<LayerItem> getItemsInStage(int stageId) {
        List<LayerItem> list = new ArrayList<>();
        for (LayerItem item : items) {
            if (item.getStage() == stageId) {
                list.add(item);
            }
        }
        // Sorted descending: highest order first
        list.sort((a, b) -> Integer.compare(b.getOrderInStage(), a.getOrderInStage()));
        return list;
    }

    public boolean canMoveUp(LayerItem item) {
        List<LayerItem> stageItems = getItemsInStage(item.getStage()); // Sorted descending (highest order first)
        // For an item that is not in this config, indexOf gives -1, and only the check on higher
        // stages decides the answer.
        int indexInStage = stageItems.indexOf(item);

        // If not at the top of this stage
        if (indexInStage > 0) {
            return true;
        }

        // Check if any higher stage allows this item
        for (int nextStage = item.getStage() + 1; nextStage <= 7; nextStage++) {
            if (item.isStageAllowed(nextStage)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example with the default stage 4 (blur 0, chromatic 1, radialblur 2, saturation 3): the
     * sorted list is saturation, radialblur, chromatic, blur. moveUp(chromatic) finds it at index
     * 2 and swaps it with radialblur, giving chromatic order 2 and radialblur order 1.
     */
    public void moveUp(LayerItem item) {
        if (!canMoveUp(item)) return;

        List<LayerItem> stageItems = getItemsInStage(item.getStage());
        int indexInStage = stageItems.indexOf(item);

        if (indexInStage > 0) {
            // Swap orders within stage
            LayerItem itemAbove = stageItems.get(indexInStage - 1);
            int tempOrder = item.getOrderInStage();
            item.setOrderInStage(itemAbove.getOrderInStage());
            itemAbove.setOrderInStage(tempOrder);
            // Enforce uniform ordering
            normalizeOrders();
        } else {
            // Move to a higher stage
            for (int nextStage = item.getStage() + 1; nextStage <= 7; nextStage++) {
                if (item.isStageAllowed(nextStage)) {
                    item.setStage(nextStage);
                    // setStage runs first, so this list already includes the moving item. Its
                    // order is at least 0 after normalization, so it cannot pull minOrder below 0.
                    List<LayerItem> targetItems = getItemsInStage(nextStage);
                    // Place at the very bottom of the target stage (order below everything else)
                    int minOrder = 0;
                    for (LayerItem ti : targetItems) {
                        if (ti.getOrderInStage() < minOrder) {
                            minOrder = ti.getOrderInStage();
                        }
                    }
                    // minOrder starts at 0, so the new order is at most -1, which sorts below
                    // every other item; normalizeOrders then renumbers it to 0 and shifts the rest
                    // up.
                    item.setOrderInStage(minOrder - 1);
                    normalizeOrders();
                    return;
                }
            }
        }
    }

    public boolean canMoveDown(LayerItem item) {
        List<LayerItem> stageItems = getItemsInStage(item.getStage()); // Sorted descending (highest order first)
        int indexInStage = stageItems.indexOf(item);

        // The index >= 0 test keeps an item that is not in the config from being treated as having
        // a neighbour below it.
        if (indexInStage < stageItems.size() - 1 && indexInStage >= 0) {
            return true;
        }

        // Check if any lower stage allows this item
        for (int prevStage = item.getStage() - 1; prevStage >= 1; prevStage--) {
            if (item.isStageAllowed(prevStage)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mirror of moveUp. At the bottom of its stage, an item drops to the nearest allowed lower
     * stage and lands on top of it. For example, flash at order 0 in stage 5 (allowed 3,5,6,7)
     * goes to stage 3; stage 3 is empty by default, so maxOrder stays 0, flash gets order 1, and
     * normalizeOrders renumbers it to 0.
     */
    public void moveDown(LayerItem item) {
        if (!canMoveDown(item)) return;

        List<LayerItem> stageItems = getItemsInStage(item.getStage());
        int indexInStage = stageItems.indexOf(item);

        if (indexInStage >= 0 && indexInStage < stageItems.size() - 1) {
            // Swap orders within stage
            LayerItem itemBelow = stageItems.get(indexInStage + 1);
            int tempOrder = item.getOrderInStage();
            item.setOrderInStage(itemBelow.getOrderInStage());
            itemBelow.setOrderInStage(tempOrder);
            // Enforce uniform ordering
            normalizeOrders();
        } else {
            // Move to a lower stage
            for (int prevStage = item.getStage() - 1; prevStage >= 1; prevStage--) {
                if (item.isStageAllowed(prevStage)) {
                    item.setStage(prevStage);
                    List<LayerItem> targetItems = getItemsInStage(prevStage);
                    // Place at the very top of the target stage (order above everything else)
                    int maxOrder = 0;
                    for (LayerItem ti : targetItems) {
                        if (ti.getOrderInStage() > maxOrder) {
                            maxOrder = ti.getOrderInStage();
                        }
                    }
                    item.setOrderInStage(maxOrder + 1);
                    normalizeOrders();
                    return;
                }
            }
        }
    }

    /**
     * For each stage from 1 to 7, this sorts the stage's items by ascending order and rewrites
     * their orders as 0..n-1. For example, orders -1, 0, 3 become 0, 1, 2. List.sort is stable, so
     * tied orders keep their list order. Items whose stage is outside 1..7 are not touched.
     */
    public void normalizeOrders() {
        for (int s = 1; s <= 7; s++) {
            List<LayerItem> list = new ArrayList<>();
            for (LayerItem it : items) {
                if (it.getStage() == s) {
                    list.add(it);
                }
            }
            list.sort(Comparator.comparingInt(LayerItem::getOrderInStage));
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setOrderInStage(i);
            }
        }
    }

    /**
     * Writes one object per item with id, displayName, stage, order and allowedStages; the order
     * of allowedStages follows the iteration order of the HashSet.
     */
    public String toJson() {
        JsonArray array = new JsonArray();
        for (LayerItem item : items) {
            JsonObject obj = new JsonObject();
            obj.addProperty("id", item.getId());
            obj.addProperty("displayName", item.getDisplayName());
            obj.addProperty("stage", item.getStage());
            obj.addProperty("order", item.getOrderInStage());
            JsonArray allowed = new JsonArray();
            for (int st : item.getAllowedStages()) {
                allowed.add(st);
            }
            obj.add("allowedStages", allowed);
            array.add(obj);
        }
        return GSON.toJson(array);
    }

    public static LayerConfig fromJson(String jsonStr) {
        LayerConfig config = new LayerConfig();
        try {
            // Any exception here, such as malformed JSON, an element that is not an object, or a
            // missing id, stage or order, throws away everything parsed so far and returns the
            // defaults.
            JsonElement root = JsonParser.parseString(jsonStr);
            // A root that is not an array leaves the config empty, and the isEmpty check below
            // then returns the defaults.
            if (root.isJsonArray()) {
                for (JsonElement el : root.getAsJsonArray()) {
                    JsonObject obj = el.getAsJsonObject();
                    String id = obj.get("id").getAsString();
                    // Old ids are renamed to their current ones before the lookups below use them.
                    if ("stripes".equals(id)) id = "strips"; // migration
                    if ("grayscale".equals(id)) id = "saturation"; // migration
                    
                    // A missing displayName falls back to the id, after the id has been renamed.
                    String name = obj.has("displayName") ? obj.get("displayName").getAsString() : id;
                    if ("stripes".equals(name)) name = "strips"; // migration
                    if ("grayscale".equals(name)) name = "saturation"; // migration
                    
                    int stage = obj.get("stage").getAsInt();
                    int order = obj.get("order").getAsInt();
                    Set<Integer> allowed = new HashSet<>();
                    if (obj.has("allowedStages")) {
                        for (JsonElement stEl : obj.getAsJsonArray("allowedStages")) {
                            allowed.add(stEl.getAsInt());
                        }
                    }
                    // Use default stages for known items if allowedStages is empty
                    if (allowed.isEmpty()) {
                        // A missing or empty allowedStages array gets the built-in set for known
                        // ids; any other id is allowed in all seven stages.
                        switch (id) {
                            case "shake", "tilt" -> allowed = Set.of(1, 2, 5, 6, 7);
                            case "blur", "chromatic", "radialblur", "saturation", "grayscale" -> allowed = Set.of(4, 7);
                            case "flash", "vignette", "strips" -> allowed = Set.of(3, 5, 6, 7);
                            case "fov" -> allowed = Set.of(1);
                            default -> allowed = Set.of(1, 2, 3, 4, 5, 6, 7);
                        }
                    }
                    // The stored stage and order are used as they are, without checking them
                    // against the allowed set.
                    config.items.add(new LayerItem(id, name, stage, order, allowed));
                }
            }
        } catch (Exception e) {
            // Invalid JSON, return default config
            return createDefault();
        }

        if (config.items.isEmpty()) {
            return createDefault();
        }

        // Ensure all built-in default items exist in the parsed config
        LayerConfig defConfig = createDefault();
        for (LayerItem def : defConfig.getItems()) {
            if (config.getItem(def.getId()) == null) {
                config.items.add(new LayerItem(def));
            }
        }

        config.normalizeOrders();
        return config;
    }
}
