package net.zalrivik.bettertiles.compat.cc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.ByteArrayTag;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * Converts between NBT tags and plain Java maps, lists, numbers and strings. The two directions
 * are not exact inverses.
 */
public class NbtLuaHelper {

    public static Map<String, Object> compoundToMap(CompoundTag tag) {
        if (tag == null) return null;
        // LinkedHashMap keeps the compound's key iteration order.
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : tag.getAllKeys()) {
            Tag child = tag.get(key);
            if (child != null) {
                map.put(key, tagToObject(child));
            }
        }
        return map;
    }

    public static Object tagToObject(Tag tag) {
        if (tag instanceof CompoundTag comp) {
            return compoundToMap(comp);
        } else if (tag instanceof ListTag list) {
            List<Object> out = new ArrayList<>(list.size());
            for (Tag item : list) {
                out.add(tagToObject(item));
            }
            return out;
        } else if (tag instanceof ByteTag byteTag) {
            // Bytes and shorts widen to int; for example, byte 0xFF becomes -1.
            return (int) byteTag.getAsByte();
        } else if (tag instanceof ShortTag shortTag) {
            return (int) shortTag.getAsShort();
        } else if (tag instanceof IntTag intTag) {
            return intTag.getAsInt();
        } else if (tag instanceof LongTag longTag) {
            return longTag.getAsLong();
        } else if (tag instanceof FloatTag floatTag) {
            return (double) floatTag.getAsFloat();
        } else if (tag instanceof DoubleTag doubleTag) {
            return doubleTag.getAsDouble();
        } else if (tag instanceof StringTag str) {
            return str.getAsString();
        } else if (tag instanceof ByteArrayTag byteArrayTag) {
            List<Integer> values = new ArrayList<>(byteArrayTag.size());
            for (byte value : byteArrayTag.getAsByteArray()) {
                values.add((int) value);
            }
            return values;
        } else if (tag instanceof IntArrayTag intArrayTag) {
            List<Integer> values = new ArrayList<>(intArrayTag.size());
            for (int value : intArrayTag.getAsIntArray()) {
                values.add(value);
            }
            return values;
        } else if (tag instanceof LongArrayTag longArrayTag) {
            List<Long> values = new ArrayList<>(longArrayTag.size());
            for (long value : longArrayTag.getAsLongArray()) {
                values.add(value);
            }
            return values;
        }
        // Any other tag type falls back to its string form.
        return tag.getAsString();
    }

    public static CompoundTag mapToCompound(Map<?, ?> map) {
        CompoundTag tag = new CompoundTag();
        // A null map yields an empty compound, whereas compoundToMap returns null for a null tag.
        if (map == null) return tag;
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // Keys are stringified, so 1 and "1" map to the same key and the later entry wins.
            String key = String.valueOf(entry.getKey());
            Object val = entry.getValue();
            Tag t = objectToTag(val);
            // Null values are dropped rather than stored, so the key is absent.
            if (t != null) {
                tag.put(key, t);
            }
        }
        return tag;
    }

    public static Tag objectToTag(Object obj) {
        if (obj == null) return null;
        if (obj instanceof Map<?, ?> map) {
            return mapToCompound(map);
        } else if (obj instanceof List<?> items) {
            ListTag list = new ListTag();
            List<Tag> tags = new ArrayList<>();
            for (Object item : items) {
                Tag t = objectToTag(item);
                // Skipping nulls shifts the indices of later items down by one.
                if (t != null) tags.add(t);
            }
            // A list tag holds one element type, so a mix of number types becomes doubles and any
            // other mix becomes strings.
            boolean mixed = tags.stream().map(Tag::getId).distinct().count() > 1;
            boolean numeric = tags.stream().allMatch(t -> t instanceof NumericTag);
            for (Tag t : tags) {
                list.add(!mixed ? t : numeric ? DoubleTag.valueOf(((NumericTag) t).getAsDouble())
                        : StringTag.valueOf(String.valueOf(tagToObject(t))));
            }
            return list;
        } else if (obj instanceof Boolean bool) {
            // Booleans are stored as byte 1 or 0, and reading them back gives the int 1 or 0, not
            // a boolean.
            return ByteTag.valueOf((byte) (bool ? 1 : 0));
        } else if (obj instanceof Integer integer) {
            return IntTag.valueOf(integer);
        } else if (obj instanceof Long longObj) {
            return LongTag.valueOf(longObj);
        } else if (obj instanceof Double dbl) {
            // Whole-number doubles are stored as int or long tags
            if (dbl == Math.floor(dbl) && dbl >= Long.MIN_VALUE && dbl < Long.MAX_VALUE) {
                long longValue = (long) dbl.doubleValue();
                // Example: 3.0 becomes IntTag 3 and 5e9 becomes LongTag 5000000000. NaN fails the
                // floor test and stays a DoubleTag.
                if (longValue >= Integer.MIN_VALUE && longValue <= Integer.MAX_VALUE) {
                    return IntTag.valueOf((int) longValue);
                }
                return LongTag.valueOf(longValue);
            }
            return DoubleTag.valueOf(dbl);
        } else if (obj instanceof Float flt) {
            return FloatTag.valueOf(flt);
        } else if (obj instanceof Byte byteObj) {
            return ByteTag.valueOf(byteObj);
        } else if (obj instanceof Short shortObj) {
            return ShortTag.valueOf(shortObj);
        } else {
            return StringTag.valueOf(obj.toString());
        }
    }
}
