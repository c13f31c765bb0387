// Stand-in for Minecraft's ByteArrayTag: an NBT array of bytes.
package net.minecraft.nbt;

public final class ByteArrayTag implements Tag {
    private final byte[] data;

    public ByteArrayTag(byte[] data) {
        this.data = data;
    }

    public byte[] getAsByteArray() { return data; }
    public int size() { return data.length; }

    @Override
    public byte getId() { return TAG_BYTE_ARRAY; }

}
