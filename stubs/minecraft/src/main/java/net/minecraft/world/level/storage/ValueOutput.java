// Stand-in for Minecraft's net.minecraft.world.level.storage.ValueOutput: write access to saved data of
// a block entity or entity. Written from its callers in this project.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

public interface ValueOutput {
    void putInt(String key, int value);

    void putLong(String key, long value);

    void putDouble(String key, double value);

    void putBoolean(String key, boolean value);

    void putString(String key, String value);

    /** Nothing is written when the codec cannot encode the value (reported as a problem). */
    <T> void store(String key, Codec<T> codec, T value);

    ValueOutput child(String key);
}
