// Stand-in for LittleTiles' SignalState: the bits of a signal, one per channel of its bandwidth (immutable).
package team.creative.littletiles.common.structure.signal;

import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;

public final class SignalState {
    private final int bits;

    private SignalState(int bits) {
        this.bits = bits;
    }

    /**
     * Bandwidth is ignored: all channels share one int, unlike LittleTiles, which sizes the state
     * to the bandwidth.
     */
    public static SignalState create(int bandwidth) {
        return new SignalState(0);
    }

    public boolean is(int index) {
        return (bits >> index & 1) != 0;
    }

    public SignalState set(int index, boolean value) {
        return new SignalState(value ? bits | 1 << index : bits & ~(1 << index));
    }

    public boolean any() {
        return bits != 0;
    }

    public SignalState or(SignalState other) {
        return new SignalState(bits | other.bits);
    }

    /** Compares the first bandwidth bits. */
    public boolean equals(int bandwidth, SignalState other) {
        int mask = bandwidth >= 32 ? -1 : (1 << bandwidth) - 1;
        return other != null && (bits & mask) == (other.bits & mask);
    }

    public Tag save() {
        return IntTag.valueOf(bits);
    }

    public SignalState load(Tag tag) {
        return new SignalState(((NumericTag) tag).getAsInt());
    }
}
