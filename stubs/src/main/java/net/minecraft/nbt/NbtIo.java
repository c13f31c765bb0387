// Stand-in for Minecraft's NbtIo: reads and writes compound tags in the binary NBT format (gzipped in files).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NbtIo {
    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
            write(tag, out);
        }
    }

    public static CompoundTag readCompressed(Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(file)))) {
            return read(in);
        }
    }

    /** A named root compound with an empty name. */
    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        writePayload(tag, out);
    }

    public static CompoundTag read(DataInput in) throws IOException {
        if (in.readByte() != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a compound");
        in.readUTF();
        return (CompoundTag) readPayload(Tag.TAG_COMPOUND, in);
    }

    private static void writePayload(Tag tag, DataOutput out) throws IOException {
        if (tag instanceof NumericTag n && tag.getId() <= Tag.TAG_DOUBLE) {
            switch (tag.getId()) {
                case Tag.TAG_BYTE -> out.writeByte(n.getAsByte());
                case Tag.TAG_SHORT -> out.writeShort(n.getAsShort());
                case Tag.TAG_INT -> out.writeInt(n.getAsInt());
                case Tag.TAG_LONG -> out.writeLong(n.getAsLong());
                case Tag.TAG_FLOAT -> out.writeFloat(n.getAsFloat());
                default -> out.writeDouble(n.getAsDouble());
            }
        } else if (tag instanceof StringTag t) {
            out.writeUTF(t.value());
        } else if (tag instanceof ByteArrayTag t) {
            out.writeInt(t.size());
            out.write(t.getAsByteArray());
        } else if (tag instanceof IntArrayTag t) {
            out.writeInt(t.size());
            for (int v : t.getAsIntArray()) out.writeInt(v);
        } else if (tag instanceof LongArrayTag t) {
            out.writeInt(t.size());
            for (long v : t.getAsLongArray()) out.writeLong(v);
        } else if (tag instanceof ListTag t) {
            out.writeByte(t.getElementType());
            out.writeInt(t.size());
            for (Tag element : t) writePayload(element, out);
        } else if (tag instanceof CompoundTag t) {
            for (String key : t.getAllKeys()) {
                out.writeByte(t.get(key).getId());
                out.writeUTF(key);
                writePayload(t.get(key), out);
            }
            out.writeByte(0);
        }
    }

    /**
     * This reader sets no limit on nesting depth or on the total bytes read. A length read from
     * the stream sizes each array directly, and lists and compounds recurse as deep as the data
     * goes. Minecraft's NbtIo counts both against an NbtAccounter and throws when a limit is
     * passed, such as a depth over 512.
     */
    private static Tag readPayload(byte type, DataInput in) throws IOException {
        switch (type) {
            case Tag.TAG_BYTE: return ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT: return ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT: return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT: return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
            case Tag.TAG_BYTE_ARRAY: {
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                return new ByteArrayTag(data);
            }
            case Tag.TAG_INT_ARRAY: {
                int[] data = new int[in.readInt()];
                for (int i = 0; i < data.length; i++) data[i] = in.readInt();
                return new IntArrayTag(data);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] data = new long[in.readInt()];
                for (int i = 0; i < data.length; i++) data[i] = in.readLong();
                return new LongArrayTag(data);
            }
            case Tag.TAG_LIST: {
                ListTag list = new ListTag();
                byte elementType = in.readByte();
                for (int i = in.readInt(); i > 0; i--) list.add(readPayload(elementType, in));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                for (byte t = in.readByte(); t != 0; t = in.readByte()) {
                    String key = in.readUTF();
                    compound.put(key, readPayload(t, in));
                }
                return compound;
            }
            default: throw new IOException("Unknown tag type " + type);
        }
    }
}
