// Stand-in for NeoForge's ModConfigSpec: a mod's config values; each holds the default it was defined with (no
// config file is read).
package net.neoforged.neoforge.common;

import java.util.function.Supplier;

public class ModConfigSpec {
    private ModConfigSpec() {
    }

    public static class Builder {
        public Builder push(String path) { return this; }

        public Builder pop() { return this; }

        public Builder comment(String comment) { return this; }

        /**
         * Min and max are ignored in both overloads; NeoForge enforces them.
         */
        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return new IntValue(defaultValue);
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return new DoubleValue(defaultValue);
        }

        public ModConfigSpec build() { return new ModConfigSpec(); }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final T value;

        ConfigValue(T value) {
            this.value = value;
        }

        @Override
        public T get() { return value; }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int value) {
            super(value);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double value) {
            super(value);
        }
    }
}
