/*
 * Integer rectangles with inclusive left and top edges and exclusive right and bottom edges, with
 * centering, growing, screen-clamped padding, intersection, union, containment tests and
 * subtraction into strips. The constructor rejects any non-positive size, so operations that could
 * yield an empty box instead return Optional.empty, drop the piece or clamp the size to 1.
 */
package io.github.alvano.tetraimmersion.client.projection;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public record GuiBounds(int left, int top, int width, int height) {
    public GuiBounds {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("GUI bounds must have a positive size");
        }
    }

    /**
     * Integer division rounds toward zero, e.g. screen width 427 and width 176 give left 125.
     */
    public static GuiBounds centered(int screenWidth, int screenHeight, int width, int height) {
        return new GuiBounds((screenWidth - width) / 2, (screenHeight - height) / 2, width, height);
    }

    /**
     * Width and height grow by twice each amount, and ArithmeticException is thrown on int
     * overflow.
     */
    public GuiBounds expanded(int horizontal, int vertical) {
        if (horizontal < 0 || vertical < 0) {
            throw new IllegalArgumentException("GUI expansion cannot be negative");
        }
        return new GuiBounds(
                this.left - horizontal,
                this.top - vertical,
                Math.addExact(this.width, Math.multiplyExact(horizontal, 2)),
                Math.addExact(this.height, Math.multiplyExact(vertical, 2)));
    }

    /**
     * Edges clamp to 0 and to the screen size, and sizes clamp to at least 1, so even an
     * off-screen box constructs; e.g. left 10, width 20, padding 16 and screen width 100 give left
     * 0 and width 46.
     */
    public GuiBounds padded(int padding, int screenWidth, int screenHeight) {
        final int l = Math.max(0, this.left - padding);
        final int t = Math.max(0, this.top - padding);
        final int r = Math.min(screenWidth, this.left + this.width + padding);
        final int b = Math.min(screenHeight, this.top + this.height + padding);
        return new GuiBounds(l, t, Math.max(1, r - l), Math.max(1, b - t));
    }

    public Optional<GuiBounds> intersection(final GuiBounds other) {
        final int l = Math.max(this.left, other.left());
        final int t = Math.max(this.top, other.top());
        final int r = Math.min(this.right(), other.right());
        final int b = Math.min(this.bottom(), other.bottom());
        // Boxes that only share an edge count as not overlapping.
        if (l >= r || t >= b) {
            return Optional.empty();
        }
        return Optional.of(new GuiBounds(l, t, r - l, b - t));
    }

    public GuiBounds union(final GuiBounds other) {
        if (other == null) {
            throw new IllegalArgumentException("GUI bounds to union cannot be null");
        }
        final int l = Math.min(this.left, other.left);
        final int t = Math.min(this.top, other.top);
        final int r = Math.max(this.right(), other.right());
        final int b = Math.max(this.bottom(), other.bottom());
        return new GuiBounds(l, t, r - l, b - t);
    }

    public boolean contains(final double x, final double y) {
        return x >= this.left
                && x < this.left + this.width
                && y >= this.top
                && y < this.top + this.height;
    }

    public boolean contains(final GuiBounds other) {
        return other != null
                && other.left >= this.left
                && other.top >= this.top
                && other.right() <= this.right()
                && other.bottom() <= this.bottom();
    }

    /**
     * Returns non-overlapping pieces that cover this box minus the overlap: full-width top and
     * bottom strips, then left and right strips spanning only the overlap rows. For example,
     * (0,0,10,10) minus (3,3,4,4) gives (0,0,10,3), (0,7,10,3), (0,3,3,4) and (7,3,3,4). Without
     * overlap the box itself is returned, and full coverage gives an empty list.
     */
    public List<GuiBounds> subtract(final GuiBounds covered) {
        final int l = Math.max(this.left, covered.left);
        final int t = Math.max(this.top, covered.top);
        final int r = Math.min(this.right(), covered.right());
        final int b = Math.min(this.bottom(), covered.bottom());
        if (l >= r || t >= b) {
            return List.of(this);
        }

        final List<GuiBounds> result = new ArrayList<>(4);
        addIfPositive(result, this.left, this.top, this.width, t - this.top);
        addIfPositive(result, this.left, b, this.width, this.bottom() - b);
        final int middleHeight = b - t;
        addIfPositive(result, this.left, t, l - this.left, middleHeight);
        addIfPositive(result, r, t, this.right() - r, middleHeight);
        return List.copyOf(result);
    }

    private static void addIfPositive(final List<GuiBounds> result,
                                      final int left,
                                      final int top,
                                      final int width,
                                      final int height) {
        if (width > 0 && height > 0) {
            result.add(new GuiBounds(left, top, width, height));
        }
    }

    public int right() {
        return this.left + this.width;
    }

    public int bottom() {
        return this.top + this.height;
    }
}
