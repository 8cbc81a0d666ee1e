/*
 * Keeps a snapshot of a list's own entries and, while a scope is open, resets the live list to
 * that snapshot, setting aside any entries other code added. When the outermost scope closes, the
 * set-aside entries are merged back near their recorded positions. capture must run before enter
 * does anything, and enter and exit nest through a depth counter so that only the outermost pair
 * swaps and merges. Elements are matched by identity, so each repeat of one object is counted
 * separately.
 */
package io.github.alvano.tetraimmersion.client.projection;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/** Mutable mirror of a Screen collection that restores Tetra contents during projection rendering. */
public final class ProjectionContentSet<T> {
    private List<T> nativeContents = List.of();
    private List<ExternalEntry<T>> externalContents = List.of();
    private boolean captured;
    private int scopeDepth;

    public void capture(List<? extends T> currentContents) {
        this.nativeContents = List.copyOf(currentContents);
        // A capture taken while a scope is open keeps the set-aside entries, so the outer exit can
        // still restore them.
        if (scopeDepth == 0) {
            externalContents = List.of();
        }
        captured = true;
    }

    public boolean enter(List<T> currentContents) {
        if (!captured) {
            return false;
        }
        if (scopeDepth == 0) {
            // The external entries must be found before replace, because replace clears the live
            // list.
            externalContents = findExternalContents(currentContents, nativeContents);
            replace(currentContents, nativeContents);
        }
        scopeDepth++;
        return true;
    }

    public void exit(List<T> currentContents) {
        // An exit with no matching enter is ignored.
        if (scopeDepth <= 0) {
            return;
        }
        scopeDepth--;
        if (scopeDepth == 0) {
            mergeExternalContents(currentContents, externalContents);
            externalContents = List.of();
        }
    }

    public void afterExternalInitialization(List<T> currentContents) {
        if (scopeDepth <= 0 || !captured) {
            return;
        }
        // Rescans the live list against the snapshot, replacing the recorded external entries,
        // then resets the list to the snapshot again.
        externalContents = findExternalContents(currentContents, nativeContents);
        replace(currentContents, nativeContents);
    }

    public int scopeDepth() {
        return scopeDepth;
    }

    private static <T> void replace(List<T> destination, List<T> source) {
        destination.clear();
        destination.addAll(source);
    }

    private static <T> List<ExternalEntry<T>> findExternalContents(List<? extends T> fullContents, List<? extends T> nativeContents) {
        // Each snapshot element consumes one matching live occurrence. For example, snapshot [A,
        // A, B] against live [A, X, A, B] yields only X at index 1.
        IdentityHashMap<T, Integer> remainingNative = identityCounts(nativeContents);
        ArrayList<ExternalEntry<T>> external = new ArrayList<>();
        for (int index = 0; index < fullContents.size(); index++) {
            T value = fullContents.get(index);
            int remaining = remainingNative.getOrDefault(value, 0);
            if (remaining > 0) {
                if (remaining == 1) {
                    remainingNative.remove(value);
                } else {
                    remainingNative.put(value, remaining - 1);
                }
            } else {
                external.add(new ExternalEntry<>(value, index));
            }
        }
        return List.copyOf(external);
    }

    private static <T> void mergeExternalContents(List<T> currentNative, List<ExternalEntry<T>> externalContents) {
        IdentityHashMap<T, Integer> currentCounts = identityCounts(currentNative);
        IdentityHashMap<T, Integer> requiredCounts = new IdentityHashMap<>();
        for (ExternalEntry<T> entry : externalContents) {
            int required = requiredCounts.getOrDefault(entry.value(), 0) + 1;
            requiredCounts.put(entry.value(), required);
            // An entry is skipped if the list already holds this object at least as often as the
            // entries processed so far require.
            if (currentCounts.getOrDefault(entry.value(), 0) >= required) {
                continue;
            }
            // The index is clamped to the list's size, so add does not throw when the list has
            // shrunk.
            int insertionIndex = Math.min(entry.originalIndex(), currentNative.size());
            currentNative.add(insertionIndex, entry.value());
            currentCounts.put(entry.value(), currentCounts.getOrDefault(entry.value(), 0) + 1);
        }
    }

    private static <T> IdentityHashMap<T, Integer> identityCounts(List<? extends T> contents) {
        IdentityHashMap<T, Integer> counts = new IdentityHashMap<>();
        for (T value : contents) {
            counts.put(value, counts.getOrDefault(value, 0) + 1);
        }
        return counts;
    }

    private record ExternalEntry<T>(T value, int originalIndex) {
    }
}
