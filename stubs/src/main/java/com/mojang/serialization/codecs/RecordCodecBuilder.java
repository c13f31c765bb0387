// Stand-in for DataFixerUpper's RecordCodecBuilder: a record's map codec built from fields with their getters.
package com.mojang.serialization.codecs;

import java.util.List;
import java.util.function.Function;

import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Function12;
import com.mojang.serialization.MapCodec;

public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
        this.field = field;
        this.getter = getter;
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, MapCodec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    public static final class Instance<O> {
        public <F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12> P12<O, F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12> group(
                RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4,
                RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6, RecordCodecBuilder<O, F7> f7, RecordCodecBuilder<O, F8> f8,
                RecordCodecBuilder<O, F9> f9, RecordCodecBuilder<O, F10> f10, RecordCodecBuilder<O, F11> f11, RecordCodecBuilder<O, F12> f12) {
            return new P12<>(List.of(f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11, f12));
        }
    }

    public record P12<O, F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked")
        public MapCodec<O> apply(Instance<O> instance, Function12<F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12, O> function) {
            return new MapCodec<>() {
                public O decode(JsonObject json) {
                    Object[] a = fields.stream().map(f -> f.field.decode(json)).toArray();
                    return function.apply((F1) a[0], (F2) a[1], (F3) a[2], (F4) a[3], (F5) a[4], (F6) a[5], (F7) a[6], (F8) a[7],
                        (F9) a[8], (F10) a[9], (F11) a[10], (F12) a[11]);
                }

                public void encode(O value, JsonObject json) {
                    for (RecordCodecBuilder<O, ?> f : fields) f.encodeInto(value, json);
                }
            };
        }
    }

    private void encodeInto(O value, JsonObject json) {
        field.encode(getter.apply(value), json);
    }
}
