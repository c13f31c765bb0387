// Stand-in for Minecraft's Property: a named block state property with its possible values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected Property(String name, List<T> values) {
        this.name = name;
        this.values = values;
    }

    public String getName() { return name; }

    /** The values in order; a state definition starts each property at the first. */
    public List<T> getPossibleValues() { return values; }

    /** The possible value written as text (as the value prints itself, ignoring case). */
    public Optional<T> getValue(String text) {
        for (T value : values) if (value.toString().equalsIgnoreCase(text)) return Optional.of(value);
        return Optional.empty();
    }

    @Override
    public String toString() { return name; }
}
