// Stand-in for DataFixerUpper's com.mojang.serialization.DynamicOps: builds and reads one value format
// (plain Java values in JavaOps, NBT tags in NbtOps). Written for the codecs of this stand-in.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface DynamicOps<T> {
    T createByte(byte value);

    T createShort(short value);

    T createInt(int value);

    T createLong(long value);

    T createFloat(float value);

    T createDouble(double value);

    T createBoolean(boolean value);

    T createString(String value);

    T createList(List<T> values);

    /** Keys keep the map's iteration order. */
    T createMap(Map<String, T> values);

    DataResult<Number> getNumberValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<List<T>> getList(T input);

    /**
     * Keys are plain strings here, whereas DataFixerUpper's getMap gives a MapLike keyed by values
     * of the format.
     */
    DataResult<Map<String, T>> getMap(T input);

    /** Rebuilds a value of this format in another format, keeping number widths. */
    default <U> DataResult<U> convertTo(DynamicOps<U> out, T input) {
        // Returns a DataResult and picks the kind by trying map, list, string, number and then
        // boolean, whereas DataFixerUpper's convertTo returns the converted value itself and
        // leaves the dispatch to each format.
        DataResult<Map<String, T>> map = getMap(input);
        if (map.isSuccess()) {
            Map<String, U> converted = new LinkedHashMap<>();
            for (Map.Entry<String, T> entry : map.getOrThrow().entrySet()) {
                DataResult<U> value = convertTo(out, entry.getValue());
                if (value.isError()) {
                    return value.mapError(message -> entry.getKey() + ": " + message);
                }
                converted.put(entry.getKey(), value.getOrThrow());
            }
            return DataResult.success(out.createMap(converted));
        }
        DataResult<List<T>> list = getList(input);
        if (list.isSuccess()) {
            List<U> converted = new ArrayList<>();
            for (T element : list.getOrThrow()) {
                DataResult<U> value = convertTo(out, element);
                if (value.isError()) {
                    return value;
                }
                converted.add(value.getOrThrow());
            }
            return DataResult.success(out.createList(converted));
        }
        DataResult<String> string = getStringValue(input);
        if (string.isSuccess()) {
            return DataResult.success(out.createString(string.getOrThrow()));
        }
        DataResult<Number> number = getNumberValue(input);
        if (number.isSuccess()) {
            return DataResult.success(switch (number.getOrThrow()) {
                case Byte value -> out.createByte(value);
                case Short value -> out.createShort(value);
                case Integer value -> out.createInt(value);
                case Long value -> out.createLong(value);
                case Float value -> out.createFloat(value);
                case Number value -> out.createDouble(value.doubleValue());
            });
        }
        DataResult<Boolean> bool = getBooleanValue(input);
        if (bool.isSuccess()) {
            return DataResult.success(out.createBoolean(bool.getOrThrow()));
        }
        return DataResult.error(() -> "Cannot convert value " + input);
    }
}
