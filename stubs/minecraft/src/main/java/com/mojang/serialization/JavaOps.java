// Stand-in for DataFixerUpper's com.mojang.serialization.JavaOps: values are plain Java objects
// (LinkedHashMap<String,Object>, List<Object>, boxed numbers, String, Boolean).
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class JavaOps implements DynamicOps<Object> {
    public static final JavaOps INSTANCE = new JavaOps();

    private JavaOps() {
    }

    @Override
    public Object createByte(byte value) {
        return value;
    }

    @Override
    public Object createShort(short value) {
        return value;
    }

    @Override
    public Object createInt(int value) {
        return value;
    }

    @Override
    public Object createLong(long value) {
        return value;
    }

    @Override
    public Object createFloat(float value) {
        return value;
    }

    @Override
    public Object createDouble(double value) {
        return value;
    }

    @Override
    public Object createBoolean(boolean value) {
        return value;
    }

    @Override
    public Object createString(String value) {
        return value;
    }

    @Override
    public Object createList(List<Object> values) {
        return new ArrayList<>(values);
    }

    @Override
    public Object createMap(Map<String, Object> values) {
        return new LinkedHashMap<>(values);
    }

    @Override
    public DataResult<Number> getNumberValue(Object input) {
        return input instanceof Number number ? DataResult.success(number) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(Object input) {
        if (input instanceof Boolean bool) {
            return DataResult.success(bool);
        }
        return input instanceof Number number
                ? DataResult.success(number.doubleValue() != 0)
                : DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Object input) {
        return input instanceof String string ? DataResult.success(string) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<List<Object>> getList(Object input) {
        return input instanceof List<?> list
                ? DataResult.success(new ArrayList<>(list))
                : DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Map<String, Object>> getMap(Object input) {
        if (!(input instanceof Map<?, ?> map)) {
            return DataResult.error(() -> "Not a map: " + input);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // Any map key that is not a String makes the whole map an error here, whereas
            // DataFixerUpper's JavaOps keeps map keys as plain objects.
            if (!(entry.getKey() instanceof String key)) {
                return DataResult.error(() -> "Map key is not a string: " + entry.getKey());
            }
            result.put(key, entry.getValue());
        }
        return DataResult.success(result);
    }

    @Override
    public String toString() {
        return "Java";
    }
}
