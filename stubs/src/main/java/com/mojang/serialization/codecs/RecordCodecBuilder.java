// Stand-in for DataFixerUpper's RecordCodecBuilder: a record as a map of its named fields.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
        this.field = field;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, Codec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    @SafeVarargs
    private static <O> Codec<O> codec(Function<Object[], O> constructor, RecordCodecBuilder<O, ?>... fields) {
        return Codec.of(value -> {
            Map<String, Object> tree = new LinkedHashMap<>();
            for (RecordCodecBuilder<O, ?> field : fields) {
                field.encodeInto(tree, value);
            }
            return tree;
        }, tree -> constructor.apply(Arrays.stream(fields).map(field -> field.field.decode((Map<?, ?>) tree)).toArray()));
    }

    private void encodeInto(Map<String, Object> tree, O value) {
        tree.put(field.name(), field.codec().encode(getter.apply(value)));
    }

    public static final class Instance<O> {
        /**
         * Only four- and eight-field groups exist here; DataFixerUpper offers group for every
         * count from one to sixteen.
         */
        public <T1, T2, T3, T4> P4<O, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2,
                RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4) {
            return new P4<>(f1, f2, f3, f4);
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8> P8<O, T1, T2, T3, T4, T5, T6, T7, T8> group(RecordCodecBuilder<O, T1> f1,
                RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5,
                RecordCodecBuilder<O, T6> f6, RecordCodecBuilder<O, T7> f7, RecordCodecBuilder<O, T8> f8) {
            return new P8<>(f1, f2, f3, f4, f5, f6, f7, f8);
        }
    }

    public interface Function4<T1, T2, T3, T4, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4);
    }

    public interface Function8<T1, T2, T3, T4, T5, T6, T7, T8, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8);
    }

    @SuppressWarnings("unchecked")
    public record P4<O, T1, T2, T3, T4>(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2,
            RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4) {
        /**
         * The instance argument is ignored here; DataFixerUpper combines the fields through it.
         */
        public Codec<O> apply(Instance<O> instance, Function4<T1, T2, T3, T4, O> function) {
            return codec(args -> function.apply((T1) args[0], (T2) args[1], (T3) args[2], (T4) args[3]), f1, f2, f3, f4);
        }
    }

    @SuppressWarnings("unchecked")
    public record P8<O, T1, T2, T3, T4, T5, T6, T7, T8>(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2,
            RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5,
            RecordCodecBuilder<O, T6> f6, RecordCodecBuilder<O, T7> f7, RecordCodecBuilder<O, T8> f8) {
        public Codec<O> apply(Instance<O> instance, Function8<T1, T2, T3, T4, T5, T6, T7, T8, O> function) {
            return codec(args -> function.apply((T1) args[0], (T2) args[1], (T3) args[2], (T4) args[3],
                    (T5) args[4], (T6) args[5], (T7) args[6], (T8) args[7]), f1, f2, f3, f4, f5, f6, f7, f8);
        }
    }
}
