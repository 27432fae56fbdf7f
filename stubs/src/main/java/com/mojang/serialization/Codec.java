// Stand-in for DataFixerUpper's Codec: encodes to and decodes from a plain tree of maps, lists, strings and numbers.
package com.mojang.serialization;

import java.util.List;
import java.util.function.Function;

/**
 * Encodes to plain Java objects and fails by throwing; DataFixerUpper codecs work through
 * DynamicOps and return failures as a DataResult.
 */
public interface Codec<A> {
    Codec<String> STRING = of(value -> value, String.class::cast);
    Codec<Integer> INT = of(value -> value, tree -> ((Number) tree).intValue());
    Codec<Long> LONG = of(value -> value, tree -> ((Number) tree).longValue());
    Codec<Double> DOUBLE = of(value -> value, tree -> ((Number) tree).doubleValue());

    Object encode(A value);

    A decode(Object tree);

    static <A> Codec<A> of(Function<? super A, Object> encoder, Function<Object, ? extends A> decoder) {
        return new Codec<>() {
            @Override
            public Object encode(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decode(Object tree) {
                return decoder.apply(tree);
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name, this, false, null);
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return new MapCodec<>(name, this, true, defaultValue);
    }

    default Codec<List<A>> listOf() {
        return of(list -> list.stream().map(this::encode).toList(), tree -> ((List<?>) tree).stream().map(this::decode).toList());
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(value -> encode(from.apply(value)), tree -> to.apply(decode(tree)));
    }
}
