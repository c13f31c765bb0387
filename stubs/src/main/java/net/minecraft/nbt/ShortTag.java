// Stand-in for Minecraft's ShortTag: an NBT short.
package net.minecraft.nbt;

public record ShortTag(short value) implements NumericTag {
    public static ShortTag valueOf(short value) { return new ShortTag(value); }

    @Override
    public byte getId() { return TAG_SHORT; }

    @Override
    public Number getAsNumber() { return value; }
}
