// Stand-in for Minecraft's Tag: an NBT value, with the type ids of the NBT format.
package net.minecraft.nbt;

public interface Tag {
    byte TAG_BYTE = 1;
    byte TAG_SHORT = 2;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_BYTE_ARRAY = 7;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    byte TAG_LONG_ARRAY = 12;
    /** Matches any numeric type in CompoundTag.contains. */
    int TAG_ANY_NUMERIC = 99;

    byte getId();

    default String getAsString() { return toString(); }

    /** A value that cannot change is its own copy; compounds and lists copy their elements. */
    default Tag copy() { return this; }
}
