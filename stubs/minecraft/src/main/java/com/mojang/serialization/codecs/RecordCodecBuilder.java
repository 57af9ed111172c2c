// Stand-in for DataFixerUpper's com.mojang.serialization.codecs.RecordCodecBuilder: one record field (getter
// plus field codec), and `create`/`mapCodec` that build a record codec from 1..8 fields with
// `instance.group(...).apply(instance, constructor)`. Written from its callers in this project.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    /**
     * The constructor is public and pairs a getter with a field codec directly; in DataFixerUpper
     * a record field is made with MapCodec.forGetter instead.
     */
    public RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return builder.apply(new Instance<>()).codec;
    }

    /** The record codec itself, wrapped as the builder that `apply` returns. */
    private static <O> RecordCodecBuilder<O, O> build(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> constructor) {
        MapCodec<O> codec = new MapCodec<>() {
            @Override
            public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
                Object[] values = new Object[fields.size()];
                List<String> errors = new ArrayList<>();
                for (int i = 0; i < values.length; i++) {
                    DataResult<?> result = fields.get(i).codec.decode(ops, input);
                    int index = i;
                    result.result().ifPresent(value -> values[index] = value);
                    result.error().ifPresent(error -> errors.add(error.message()));
                }
                if (!errors.isEmpty()) {
                    return DataResult.error(() -> String.join("; ", errors));
                }
                return DataResult.success(constructor.apply(values));
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(O value, DynamicOps<T> ops, Map<String, T> prefix) {
                if (value == null) {
                    return DataResult.error(() -> "Cannot encode a null record");
                }
                DataResult<Map<String, T>> result = DataResult.success(prefix);
                for (RecordCodecBuilder<O, ?> field : fields) {
                    result = result.flatMap(map -> field.encodeInto(value, ops, map));
                }
                return result;
            }
        };
        return new RecordCodecBuilder<>(Function.identity(), codec);
    }

    private <T> DataResult<Map<String, T>> encodeInto(O value, DynamicOps<T> ops, Map<String, T> prefix) {
        return codec.encode(getter.apply(value), ops, prefix);
    }
    /**
     * Function3 to Function8 are nested here; in DataFixerUpper they are top-level types in
     * com.mojang.datafixers.util.
     */
    @FunctionalInterface
    public interface Function3<F1, F2, F3, R> {
        R apply(F1 f1, F2 f2, F3 f3);
    }
    @FunctionalInterface
    public interface Function4<F1, F2, F3, F4, R> {
        R apply(F1 f1, F2 f2, F3 f3, F4 f4);
    }
    @FunctionalInterface
    public interface Function5<F1, F2, F3, F4, F5, R> {
        R apply(F1 f1, F2 f2, F3 f3, F4 f4, F5 f5);
    }
    @FunctionalInterface
    public interface Function6<F1, F2, F3, F4, F5, F6, R> {
        R apply(F1 f1, F2 f2, F3 f3, F4 f4, F5 f5, F6 f6);
    }
    @FunctionalInterface
    public interface Function7<F1, F2, F3, F4, F5, F6, F7, R> {
        R apply(F1 f1, F2 f2, F3 f3, F4 f4, F5 f5, F6 f6, F7 f7);
    }
    @FunctionalInterface
    public interface Function8<F1, F2, F3, F4, F5, F6, F7, F8, R> {
        R apply(F1 f1, F2 f2, F3 f3, F4 f4, F5 f5, F6 f6, F7 f7, F8 f8);
    }
    public static final class Instance<O> {
        private Instance() {
        }

        /**
         * group takes 1 to 8 fields here, while DataFixerUpper's Instance.group goes up to 16.
         */
        public <F1> P1<O, F1> group(RecordCodecBuilder<O, F1> f1) {
            return new P1<>(f1);
        }

        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            return new P2<>(f1, f2);
        }

        public <F1, F2, F3> P3<O, F1, F2, F3> group(
                RecordCodecBuilder<O, F1> f1,
                RecordCodecBuilder<O, F2> f2,
                RecordCodecBuilder<O, F3> f3) {
            return new P3<>(f1, f2, f3);
        }

        public <F1, F2, F3, F4> P4<O, F1, F2, F3, F4> group(
                RecordCodecBuilder<O, F1> f1,
                RecordCodecBuilder<O, F2> f2,
                RecordCodecBuilder<O, F3> f3,
                RecordCodecBuilder<O, F4> f4) {
            return new P4<>(f1, f2, f3, f4);
        }

        public <F1, F2, F3, F4, F5> P5<O, F1, F2, F3, F4, F5> group(
                RecordCodecBuilder<O, F1> f1,
                RecordCodecBuilder<O, F2> f2,
                RecordCodecBuilder<O, F3> f3,
                RecordCodecBuilder<O, F4> f4,
                RecordCodecBuilder<O, F5> f5) {
            return new P5<>(f1, f2, f3, f4, f5);
        }

        public <F1, F2, F3, F4, F5, F6> P6<O, F1, F2, F3, F4, F5, F6> group(
                RecordCodecBuilder<O, F1> f1,
                RecordCodecBuilder<O, F2> f2,
                RecordCodecBuilder<O, F3> f3,
                RecordCodecBuilder<O, F4> f4,
                RecordCodecBuilder<O, F5> f5,
                RecordCodecBuilder<O, F6> f6) {
            return new P6<>(f1, f2, f3, f4, f5, f6);
        }

        public <F1, F2, F3, F4, F5, F6, F7> P7<O, F1, F2, F3, F4, F5, F6, F7> group(
                RecordCodecBuilder<O, F1> f1,
                RecordCodecBuilder<O, F2> f2,
                RecordCodecBuilder<O, F3> f3,
                RecordCodecBuilder<O, F4> f4,
                RecordCodecBuilder<O, F5> f5,
                RecordCodecBuilder<O, F6> f6,
                RecordCodecBuilder<O, F7> f7) {
            return new P7<>(f1, f2, f3, f4, f5, f6, f7);
        }

        public <F1, F2, F3, F4, F5, F6, F7, F8> P8<O, F1, F2, F3, F4, F5, F6, F7, F8> group(
                RecordCodecBuilder<O, F1> f1,
                RecordCodecBuilder<O, F2> f2,
                RecordCodecBuilder<O, F3> f3,
                RecordCodecBuilder<O, F4> f4,
                RecordCodecBuilder<O, F5> f5,
                RecordCodecBuilder<O, F6> f6,
                RecordCodecBuilder<O, F7> f7,
                RecordCodecBuilder<O, F8> f8) {
            return new P8<>(f1, f2, f3, f4, f5, f6, f7, f8);
        }
    }

    /**
     * The P records are nested here and their apply returns the finished builder; in
     * DataFixerUpper they live in com.mojang.datafixers.Products and apply returns an App.
     */
    public record P1<O, F1>(
            RecordCodecBuilder<O, F1> f1) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function<F1, O> constructor) {
            return build(List.of(f1), values -> constructor.apply(
                    (F1) values[0]));
        }
    }

    public record P2<O, F1, F2>(
            RecordCodecBuilder<O, F1> f1,
            RecordCodecBuilder<O, F2> f2) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, BiFunction<F1, F2, O> constructor) {
            return build(List.of(f1, f2), values -> constructor.apply(
                    (F1) values[0],
                    (F2) values[1]));
        }
    }

    public record P3<O, F1, F2, F3>(
            RecordCodecBuilder<O, F1> f1,
            RecordCodecBuilder<O, F2> f2,
            RecordCodecBuilder<O, F3> f3) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function3<F1, F2, F3, O> constructor) {
            return build(List.of(f1, f2, f3), values -> constructor.apply(
                    (F1) values[0],
                    (F2) values[1],
                    (F3) values[2]));
        }
    }

    public record P4<O, F1, F2, F3, F4>(
            RecordCodecBuilder<O, F1> f1,
            RecordCodecBuilder<O, F2> f2,
            RecordCodecBuilder<O, F3> f3,
            RecordCodecBuilder<O, F4> f4) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function4<F1, F2, F3, F4, O> constructor) {
            return build(List.of(f1, f2, f3, f4), values -> constructor.apply(
                    (F1) values[0],
                    (F2) values[1],
                    (F3) values[2],
                    (F4) values[3]));
        }
    }

    public record P5<O, F1, F2, F3, F4, F5>(
            RecordCodecBuilder<O, F1> f1,
            RecordCodecBuilder<O, F2> f2,
            RecordCodecBuilder<O, F3> f3,
            RecordCodecBuilder<O, F4> f4,
            RecordCodecBuilder<O, F5> f5) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function5<F1, F2, F3, F4, F5, O> constructor) {
            return build(List.of(f1, f2, f3, f4, f5), values -> constructor.apply(
                    (F1) values[0],
                    (F2) values[1],
                    (F3) values[2],
                    (F4) values[3],
                    (F5) values[4]));
        }
    }

    public record P6<O, F1, F2, F3, F4, F5, F6>(
            RecordCodecBuilder<O, F1> f1,
            RecordCodecBuilder<O, F2> f2,
            RecordCodecBuilder<O, F3> f3,
            RecordCodecBuilder<O, F4> f4,
            RecordCodecBuilder<O, F5> f5,
            RecordCodecBuilder<O, F6> f6) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function6<F1, F2, F3, F4, F5, F6, O> constructor) {
            return build(List.of(f1, f2, f3, f4, f5, f6), values -> constructor.apply(
                    (F1) values[0],
                    (F2) values[1],
                    (F3) values[2],
                    (F4) values[3],
                    (F5) values[4],
                    (F6) values[5]));
        }
    }

    public record P7<O, F1, F2, F3, F4, F5, F6, F7>(
            RecordCodecBuilder<O, F1> f1,
            RecordCodecBuilder<O, F2> f2,
            RecordCodecBuilder<O, F3> f3,
            RecordCodecBuilder<O, F4> f4,
            RecordCodecBuilder<O, F5> f5,
            RecordCodecBuilder<O, F6> f6,
            RecordCodecBuilder<O, F7> f7) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function7<F1, F2, F3, F4, F5, F6, F7, O> constructor) {
            return build(List.of(f1, f2, f3, f4, f5, f6, f7), values -> constructor.apply(
                    (F1) values[0],
                    (F2) values[1],
                    (F3) values[2],
                    (F4) values[3],
                    (F5) values[4],
                    (F6) values[5],
                    (F7) values[6]));
        }
    }

    public record P8<O, F1, F2, F3, F4, F5, F6, F7, F8>(
            RecordCodecBuilder<O, F1> f1,
            RecordCodecBuilder<O, F2> f2,
            RecordCodecBuilder<O, F3> f3,
            RecordCodecBuilder<O, F4> f4,
            RecordCodecBuilder<O, F5> f5,
            RecordCodecBuilder<O, F6> f6,
            RecordCodecBuilder<O, F7> f7,
            RecordCodecBuilder<O, F8> f8) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function8<F1, F2, F3, F4, F5, F6, F7, F8, O> constructor) {
            return build(List.of(f1, f2, f3, f4, f5, f6, f7, f8), values -> constructor.apply(
                    (F1) values[0],
                    (F2) values[1],
                    (F3) values[2],
                    (F4) values[3],
                    (F5) values[4],
                    (F6) values[5],
                    (F7) values[6],
                    (F8) values[7]));
        }
    }
}
