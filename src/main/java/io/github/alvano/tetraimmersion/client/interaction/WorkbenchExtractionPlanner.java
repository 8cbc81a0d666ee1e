/*
 * Plans how items can be taken out of a workbench: orderedSourceSlots lists the occupied slots
 * with material slots 1 to 3 first and target slot 0 last, and canFitAll simulates merging
 * incoming stacks into an inventory snapshot without touching real items. The simulation works on
 * a mutable copy of the SlotSpec values, so each incoming stack sees the space already claimed by
 * the stacks before it. Item identity is reduced to a key K plus a predicate from the caller that
 * decides whether two keys stack together.
 */
package io.github.alvano.tetraimmersion.client.interaction;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;

/** Pure, item-type agnostic slot and capacity rules for workbench extraction. */
final class WorkbenchExtractionPlanner {
    static final int TARGET_SLOT = 0;
    static final int FIRST_MATERIAL_SLOT = 1;
    static final int LAST_MATERIAL_SLOT = 3;

    private WorkbenchExtractionPlanner() {
    }

    /**
     * Requires at least four entries. For example, occupied = {true, false, true, true} gives [2,
     * 3, 0]. The returned list is unmodifiable.
     */
    static List<Integer> orderedSourceSlots(boolean[] occupied) {
        if (occupied.length <= LAST_MATERIAL_SLOT) {
            throw new IllegalArgumentException("Workbench occupancy must contain slots 0..3");
        }
        List<Integer> result = new ArrayList<>(4);
        for (int slot = FIRST_MATERIAL_SLOT; slot <= LAST_MATERIAL_SLOT; slot++) {
            if (occupied[slot]) {
                result.add(slot);
            }
        }
        if (occupied[TARGET_SLOT]) {
            result.add(TARGET_SLOT);
        }
        return List.copyOf(result);
    }

    /**
     * Incoming stacks are handled in list order, and the first one that cannot be placed
     * completely returns false, so earlier stacks can take space that later ones needed.
     */
    static <K> boolean canFitAll(List<StackSpec<K>> incoming,
            List<SlotSpec<K>> inventory,
            BiPredicate<K, K> sameStack) {
        List<MutableSlot<K>> slots = inventory.stream()
                .map(snapshot -> new MutableSlot<>(snapshot.key(), snapshot.count(), snapshot.slotLimit()))
                .toList();
        for (StackSpec<K> stack : incoming) {
            int remaining = stack.count();
            // The first pass tops up non-empty matching slots, walking from the last inventory
            // index down to the first.
            for (int i = slots.size() - 1; i >= 0 && remaining > 0; i--) {
                MutableSlot<K> slot = slots.get(i);
                if (slot.count == 0 || !sameStack.test(slot.key, stack.key())) {
                    continue;
                }
                // Capacity is the smaller of the slot limit and the incoming max stack size, and
                // Math.max stops a slot already above that capacity from giving a negative move.
                // For example, limit 64, max stack 16 and 10 in the slot move 6.
                int limit = Math.min(slot.slotLimit, stack.maxStackSize());
                int moved = Math.min(remaining, Math.max(0, limit - slot.count));
                slot.count += moved;
                remaining -= moved;
            }
            // The second pass fills empty slots, also from the highest index. Each slot takes up
            // to min(slotLimit, maxStackSize), so 40 items with a max stack of 16 need three
            // slots: 16, 16 and 8.
            for (int i = slots.size() - 1; i >= 0 && remaining > 0; i--) {
                MutableSlot<K> slot = slots.get(i);
                if (slot.count != 0) {
                    continue;
                }
                int moved = Math.min(remaining, Math.min(slot.slotLimit, stack.maxStackSize()));
                if (moved > 0) {
                    // Recording the key lets later incoming stacks in the same call merge into
                    // this slot during their first pass.
                    slot.key = stack.key();
                    slot.count = moved;
                    remaining -= moved;
                }
            }
            if (remaining > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * An incoming stack must have a key and a positive count and max size.
     */
    record StackSpec<K>(K key, int count, int maxStackSize) {
        StackSpec {
            if (key == null || count <= 0 || maxStackSize <= 0) {
                throw new IllegalArgumentException("Incoming stacks must be non-empty");
            }
        }
    }

    /**
     * An empty slot may have a null key, but a positive count needs a key, and every slot needs a
     * positive limit.
     */
    record SlotSpec<K>(K key, int count, int slotLimit) {
        SlotSpec {
            if (count < 0 || slotLimit <= 0 || count > 0 && key == null) {
                throw new IllegalArgumentException("Invalid inventory slot snapshot");
            }
        }
    }

    /**
     * Working copy of a SlotSpec whose key and count change as items are placed, while its limit
     * stays fixed.
     */
    private static final class MutableSlot<K> {
        private K key;
        private int count;
        private final int slotLimit;

        private MutableSlot(K key, int count, int slotLimit) {
            this.key = key;
            this.count = count;
            this.slotLimit = slotLimit;
        }
    }
}
