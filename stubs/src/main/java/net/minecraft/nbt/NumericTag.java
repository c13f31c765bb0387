// Stand-in for Minecraft's NumericTag: an NBT number, readable as any numeric type.
package net.minecraft.nbt;

public interface NumericTag extends Tag {
    Number getAsNumber();

    default byte getAsByte() { return getAsNumber().byteValue(); }
    default short getAsShort() { return getAsNumber().shortValue(); }
    default int getAsInt() { return getAsNumber().intValue(); }
    default long getAsLong() { return getAsNumber().longValue(); }
    default float getAsFloat() { return getAsNumber().floatValue(); }
    default double getAsDouble() { return getAsNumber().doubleValue(); }
}
