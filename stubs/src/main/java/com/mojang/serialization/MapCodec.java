// Stand-in for DataFixerUpper's MapCodec: one named field of a record, required or with a default.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;
import java.util.function.Function;

public record MapCodec<A>(String name, Codec<A> codec, boolean optional, A defaultValue) {
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    public A decode(Map<?, ?> fields) {
        if (fields.containsKey(name)) {
            return codec.decode(fields.get(name));
        }
        if (optional) {
            return defaultValue;
        }
        throw new IllegalStateException("No key " + name + " in " + fields);
    }
}
