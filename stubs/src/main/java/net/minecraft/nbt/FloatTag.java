// Stand-in for Minecraft's FloatTag: an NBT float.
package net.minecraft.nbt;

public record FloatTag(float value) implements NumericTag {
    public static FloatTag valueOf(float value) { return new FloatTag(value); }

    @Override
    public byte getId() { return TAG_FLOAT; }

    @Override
    public Number getAsNumber() { return value; }
}
