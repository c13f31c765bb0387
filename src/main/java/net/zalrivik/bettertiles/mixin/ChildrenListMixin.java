/*
 * Makes ChildrenList.set(int, T) tolerant of bad indices. A negative index is silently ignored. An
 * index past the end pads the list with nulls up to that index, then stores the value.
 */
package net.zalrivik.bettertiles.mixin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import team.creative.littletiles.common.structure.connection.children.ChildrenList;

@Mixin(value = ChildrenList.class, remap = false)
public abstract class ChildrenListMixin<T> {

    @Shadow private List<T> children;

    @Shadow protected abstract void set(List<T> list);

    // Ignore negative indices and grow the list instead of failing on out-of-range indices
    @Inject(method = "set(ILjava/lang/Object;)V", at = @At("HEAD"), cancellable = true)
    private void bettertiles$safeSet(int index, T value, CallbackInfo ci) {
        if (index < 0) {
            ci.cancel();
            return;
        }
        // In-range indices fall through to the original set. For example, with size 2 and index 4,
        // a copy [a, b, null, null, value] replaces the list through set(List).
        if (this.children == null || index >= this.children.size()) {
            // The new list is built as a copy, so the old list object is not changed. A null
            // children list is treated as empty.
            List<T> expanded = new ArrayList<>(this.children != null ? this.children : Collections.emptyList());
            while (expanded.size() <= index) expanded.add(null);
            expanded.set(index, value);
            this.set(expanded);
            ci.cancel();
        }
    }
}
