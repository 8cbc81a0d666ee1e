package io.github.alvano.tetraimmersion.client.interaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Objects;

import org.junit.jupiter.api.Test;

/**
 * Tests the planner that decides in what order workbench slots are emptied and whether the removed
 * stacks fit into the player's slots. The helpers give every stack and slot a limit of 64, and the
 * keys are strings compared with Objects::equals.
 */
class WorkbenchExtractionPlannerTest {
    private static WorkbenchExtractionPlanner.StackSpec<String> stack(String key, int count) {
        return new WorkbenchExtractionPlanner.StackSpec<>(key, count, 64);
    }

    private static WorkbenchExtractionPlanner.SlotSpec<String> slot(String key, int count) {
        return new WorkbenchExtractionPlanner.SlotSpec<>(key, count, 64);
    }

    @Test
    void materialsComeOutBeforeTheTarget() {
        // For slots 0 to 3, the true slots 1 and 3 come first and slot 0 comes last, while the
        // false slot 2 is left out. When every flag is false, the result is empty.
        assertEquals(List.of(1, 3, 0), WorkbenchExtractionPlanner.orderedSourceSlots(new boolean[] {true, true, false, true}));
        assertEquals(List.of(), WorkbenchExtractionPlanner.orderedSourceSlots(new boolean[] {false, false, false, false}));
    }

    @Test
    void stacksFitByMergingThenIntoEmptySlotsAndEachSlotIsUsedOnce() {
        // Ten ingots fit into ingot slots with 4 and 6 free (64 − 60, 64 − 58), but not into 4
        // free plus a stone slot. Slots with a null key and count 0 take any stack, but only one
        // stack each.
        assertTrue(WorkbenchExtractionPlanner.canFitAll(List.of(stack("ingot", 10)), List.of(slot("ingot", 60), slot("ingot", 58)), Objects::equals));
        assertFalse(WorkbenchExtractionPlanner.canFitAll(List.of(stack("ingot", 10)), List.of(slot("ingot", 60), slot("stone", 1)), Objects::equals));
        assertTrue(WorkbenchExtractionPlanner.canFitAll(List.of(stack("ingot", 10), stack("sword", 1)),
                List.of(slot(null, 0), slot(null, 0)), Objects::equals));
        assertFalse(WorkbenchExtractionPlanner.canFitAll(List.of(stack("ingot", 10), stack("sword", 1)),
                List.of(slot(null, 0)), Objects::equals), "the first stack took the only empty slot");
    }
}
