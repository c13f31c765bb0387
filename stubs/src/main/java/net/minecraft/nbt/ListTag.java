// Stand-in for Minecraft's ListTag: an NBT list whose elements all have the type of the first one added.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    @Override
    public byte getId() { return TAG_LIST; }

    /** The elements' type; 0 while the list is empty. */
    public byte getElementType() { return list.isEmpty() ? 0 : type; }

    @Override
    public int size() { return list.size(); }

    @Override
    public Tag get(int index) { return list.get(index); }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : list) copy.add(tag.copy());
        return copy;
    }

    @Override
    public void add(int index, Tag tag) {
        if (!list.isEmpty() && tag.getId() != type) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        }
        type = tag.getId();
        list.add(index, tag);
    }

    /** The compound at the index, or an empty one if it holds another type. */
    public CompoundTag getCompound(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }
}
