// Stand-in for DataFixerUpper's com.mojang.serialization.Codec: encodes a value to any DynamicOps format
// and parses it back, with errors as DataResult. Written from its callers in this project.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Only encodeStart and parse are declared here, while DataFixerUpper's Codec also inherits encode
 * and decode, the latter giving the value paired with the rest of the input.
 */
public interface Codec<A> {
    Codec<Integer> INT = primitive("Int", DynamicOps::createInt,
            (ops, input) -> ops.getNumberValue(input).map(Number::intValue));
    Codec<Long> LONG = primitive("Long", DynamicOps::createLong,
            (ops, input) -> ops.getNumberValue(input).map(Number::longValue));
    Codec<Float> FLOAT = primitive("Float", DynamicOps::createFloat,
            (ops, input) -> ops.getNumberValue(input).map(Number::floatValue));
    Codec<Double> DOUBLE = primitive("Double", DynamicOps::createDouble,
            (ops, input) -> ops.getNumberValue(input).map(Number::doubleValue));
    Codec<Boolean> BOOL = primitive("Bool", DynamicOps::createBoolean, DynamicOps::getBooleanValue);
    Codec<String> STRING = primitive("String", DynamicOps::createString, DynamicOps::getStringValue);

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    /** A required field of a record: missing or unreadable gives an error. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                // Fields are looked up by string key in a plain map here, whereas DataFixerUpper's
                // MapCodec reads a MapLike keyed by values of the format itself.
                T value = input.get(name);
                if (value == null) {
                    return DataResult.error(() -> "No key " + name + " in " + input);
                }
                return codec.parse(ops, value).mapError(message -> name + ": " + message);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> prefix) {
                if (value == null) {
                    return DataResult.error(() -> "No value for field " + name);
                }
                return codec.encodeStart(ops, value).map(encoded -> {
                    prefix.put(name, encoded);
                    return prefix;
                }).mapError(message -> name + ": " + message);
            }
        };
    }

    /** Missing reads as empty and empty is not written; a present but unreadable value is an error. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        MapCodec<A> field = fieldOf(name);
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                return input.containsKey(name)
                        ? field.decode(ops, input).map(Optional::of)
                        : DataResult.success(Optional.empty());
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(Optional<A> value, DynamicOps<T> ops, Map<String, T> prefix) {
                return value.isPresent() ? field.encode(value.get(), ops, prefix) : DataResult.success(prefix);
            }
        };
    }

    /** Missing reads as the default, and the default is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        MapCodec<A> field = fieldOf(name);
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                return input.containsKey(name) ? field.decode(ops, input) : DataResult.success(defaultValue);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> prefix) {
                return Objects.equals(value, defaultValue) ? DataResult.success(prefix) : field.encode(value, ops, prefix);
            }
        };
    }

    /**
     * Encoding and parsing stop at the first failing element and return no partial list, whereas
     * DataFixerUpper's list codec goes on through the remaining elements and keeps the good ones
     * as a partial result.
     */
    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> values) {
                if (values == null) {
                    return DataResult.error(() -> "Cannot encode a null list");
                }
                List<T> encoded = new ArrayList<>();
                for (int i = 0; i < values.size(); i++) {
                    int index = i;
                    A value = values.get(i);
                    DataResult<T> result = value == null
                            ? DataResult.error(() -> "null element")
                            : element.encodeStart(ops, value);
                    if (result.isError()) {
                        return result.mapError(message -> "[" + index + "]: " + message);
                    }
                    encoded.add(result.getOrThrow());
                }
                return DataResult.success(ops.createList(encoded));
            }

            @Override
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getList(input).flatMap(elements -> {
                    List<A> decoded = new ArrayList<>();
                    for (int i = 0; i < elements.size(); i++) {
                        int index = i;
                        DataResult<A> result = element.parse(ops, elements.get(i));
                        if (result.isError()) {
                            return DataResult.<List<A>>error(() -> "[" + index + "]: " + result.error().orElseThrow().message());
                        }
                        decoded.add(result.getOrThrow());
                    }
                    return DataResult.success(decoded);
                });
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(value -> DataResult.success(to.apply(value)), value -> DataResult.success(from.apply(value)));
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> codec = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S value) {
                return from.apply(value).flatMap(mapped -> codec.encodeStart(ops, mapped));
            }

            @Override
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return codec.parse(ops, input).flatMap(value -> to.apply(value).map(Function.identity()));
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static <A> Codec<A> primitive(String name, BiFunction<DynamicOps<Object>, A, Object> encoder,
                                          BiFunction<DynamicOps<Object>, Object, DataResult<A>> decoder) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
                if (value == null) {
                    return DataResult.error(() -> "Cannot encode null as " + name);
                }
                return DataResult.success((T) encoder.apply((DynamicOps<Object>) (DynamicOps<?>) ops, value));
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return decoder.apply((DynamicOps<Object>) (DynamicOps<?>) ops, input);
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }
}
