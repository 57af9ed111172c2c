// Stand-in for Minecraft's net.minecraft.world.level.storage.ValueInput: read access to saved data of
// a block entity or entity. Written from its callers in this project.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.Optional;

public interface ValueInput {
    Optional<Integer> getInt(String key);

    int getIntOr(String key, int defaultValue);

    long getLongOr(String key, long defaultValue);

    double getDoubleOr(String key, double defaultValue);

    boolean getBooleanOr(String key, boolean defaultValue);

    Optional<String> getString(String key);

    /** Empty when the key is missing or the codec cannot read it (reported as a problem). */
    <T> Optional<T> read(String key, Codec<T> codec);

    Optional<ValueInput> child(String key);

    ValueInput childOrEmpty(String key);
}
