// Stand-in for Minecraft's net.minecraft.nbt.Tag: one NBT value; the type id is the one of the binary format.
package net.minecraft.nbt;

import java.util.Optional;

public interface Tag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_SHORT = 2;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;

    byte getId();

    /** A deep copy (immutable tags return themselves). */
    Tag copy();

    /** The value of a numeric tag (byte, short, int, long, float, double). */
    default Optional<Number> asNumber() {
        return Optional.empty();
    }

    /** The value of a string tag. */
    default Optional<String> asString() {
        return Optional.empty();
    }
}
