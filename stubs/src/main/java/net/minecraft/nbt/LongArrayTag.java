// Stand-in for Minecraft's LongArrayTag: an NBT array of longs.
package net.minecraft.nbt;

public final class LongArrayTag implements Tag {
    private final long[] data;

    public LongArrayTag(long[] data) {
        this.data = data;
    }

    public long[] getAsLongArray() { return data; }
    public int size() { return data.length; }

    @Override
    public byte getId() { return TAG_LONG_ARRAY; }

}
