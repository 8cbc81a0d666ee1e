/*
 * A uniform scale followed by a translation in GUI coordinates, used to shrink a source rectangle
 * and centre it on the screen. fit computes the transform, apply and inverse map points forward
 * and back, and the bounds overload of apply maps a rectangle while rounding outward to whole
 * pixels.
 */
package io.github.alvano.tetraimmersion.client.projection;

public record PanelTransform(double scale, double translateX, double translateY) {
    private static final double ROUNDING_EPSILON = 1.0e-9;

    /**
     * A finite, positive scale keeps the division in inverse defined, so every transform can be
     * undone.
     */
    public PanelTransform {
        if (!Double.isFinite(scale) || scale <= 0.0) {
            throw new IllegalArgumentException("Panel scale must be finite and positive");
        }
        if (!Double.isFinite(translateX) || !Double.isFinite(translateY)) {
            throw new IllegalArgumentException("Panel translation must be finite");
        }
    }

    public static PanelTransform identity() {
        return new PanelTransform(1.0, 0.0, 0.0);
    }

    /**
     * Scales the source bounds down (never up) to fit the screen minus the
     * edge gap on each side, and centers them on the screen.
     */
    public static PanelTransform fit(final GuiBounds sourceBounds,
                                     final int screenWidth,
                                     final int screenHeight,
                                     final int edgeGap) {
        if (sourceBounds == null) {
            throw new IllegalArgumentException("Source bounds cannot be null");
        }
        if (screenWidth <= 0 || screenHeight <= 0) {
            throw new IllegalArgumentException("Screen size must be positive");
        }
        if (edgeGap < 0) {
            throw new IllegalArgumentException("Screen edge gap cannot be negative");
        }

        // Each gap is capped at (size - 1) / 2 so the available size stays at least 1; e.g. a
        // screen 10 pixels wide caps the gap at 4.
        final int horizontalGap = Math.min(edgeGap, Math.max(0, (screenWidth - 1) / 2));
        final int verticalGap = Math.min(edgeGap, Math.max(0, (screenHeight - 1) / 2));
        final double availableWidth = Math.max(1, screenWidth - horizontalGap * 2);
        final double availableHeight = Math.max(1, screenHeight - verticalGap * 2);
        // e.g. screen 320x240, gap 8 and source (0,0,400,200) give available 304x224, scale min(1,
        // 0.76, 1.12) = 0.76, centre (200,100) and translation (160 - 152, 120 - 76) = (8, 44), so
        // the source spans x 8 to 312. A source that already fits keeps scale 1 and is only
        // centred.
        final double scale = Math.min(
                1.0,
                Math.min(
                        availableWidth / sourceBounds.width(),
                        availableHeight / sourceBounds.height()));
        final double sourceCenterX = sourceBounds.left() + sourceBounds.width() * 0.5;
        final double sourceCenterY = sourceBounds.top() + sourceBounds.height() * 0.5;
        final double translateX = screenWidth * 0.5 - sourceCenterX * scale;
        final double translateY = screenHeight * 0.5 - sourceCenterY * scale;
        return new PanelTransform(scale, translateX, translateY);
    }

    public GuiPoint apply(final GuiPoint point) {
        return new GuiPoint(
                point.x() * this.scale + this.translateX,
                point.y() * this.scale + this.translateY);
    }

    public GuiPoint inverse(final GuiPoint point) {
        return new GuiPoint(
                (point.x() - this.translateX) / this.scale,
                (point.y() - this.translateY) / this.scale);
    }

    public GuiBounds apply(final GuiBounds bounds) {
        final double leftValue = bounds.left() * this.scale + this.translateX;
        final double topValue = bounds.top() * this.scale + this.translateY;
        final double rightValue = bounds.right() * this.scale + this.translateX;
        final double bottomValue = bounds.bottom() * this.scale + this.translateY;
        // Rounding outward makes the result cover every pixel the scaled box touches. The epsilon
        // stops tiny floating errors, such as 7.9999999999 or 12.0000000001, from growing the box
        // by a whole pixel.
        final int left = floorWithTolerance(leftValue);
        final int top = floorWithTolerance(topValue);
        final int right = ceilWithTolerance(rightValue);
        final int bottom = ceilWithTolerance(bottomValue);
        // The size is kept at 1 or more so the GuiBounds constructor accepts a box that scaled to
        // under a pixel.
        return new GuiBounds(left, top, Math.max(1, right - left), Math.max(1, bottom - top));
    }

    private static int floorWithTolerance(final double value) {
        // toIntExact throws ArithmeticException when the rounded value falls outside the int
        // range.
        return Math.toIntExact((long) Math.floor(value + ROUNDING_EPSILON));
    }

    private static int ceilWithTolerance(final double value) {
        return Math.toIntExact((long) Math.ceil(value - ROUNDING_EPSILON));
    }
}
