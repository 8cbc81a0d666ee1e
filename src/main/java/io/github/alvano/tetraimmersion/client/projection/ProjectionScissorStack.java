/*
 * Stack of scissor regions in which each pushed region is cut to the one below it, so the top
 * always holds what is currently visible.
 */
package io.github.alvano.tetraimmersion.client.projection;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Optional;

/** Nested scissor regions, each clipped to the region it is pushed inside. */
final class ProjectionScissorStack {
    private final Deque<Region> stack = new ArrayDeque<>();

    Region push(int left, int top, int right, int bottom) {
        Region requested = new Region(left, top, right, bottom);
        Region parent = stack.peekLast();
        // For example, pushing (50, 50, 200, 80) onto (0, 0, 100, 100) stores (50, 50, 100, 80).
        Region visible = parent == null ? requested : requested.intersection(parent);
        stack.addLast(visible);
        return visible;
    }

    Region pop() {
        if (stack.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        stack.removeLast();
        // Returns null once the stack is empty, which callers treat as no scissor.
        return stack.peekLast();
    }

    record Region(int left, int top, int right, int bottom) {
        Region intersection(Region other) {
            return new Region(
                    Math.max(left, other.left),
                    Math.max(top, other.top),
                    Math.min(right, other.right),
                    Math.min(bottom, other.bottom));
        }

        boolean isEmpty() {
            // Zero or inverted width or height counts as empty, as in disjoint intersections.
            return right <= left || bottom <= top;
        }

        Optional<GuiBounds> asGuiBounds() {
            if (isEmpty()) {
                return Optional.empty();
            }
            return Optional.of(new GuiBounds(left, top, right - left, bottom - top));
        }
    }
}
