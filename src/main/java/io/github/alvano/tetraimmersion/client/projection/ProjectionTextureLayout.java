package io.github.alvano.tetraimmersion.client.projection;

import java.util.Optional;

/**
 * Keeps logical GUI coordinates independent from the off-screen framebuffer grid.
 *
 * <p>Framebuffer sizes are rounded to whole pixels, and scissor rectangles are
 * derived from the logical capture bounds.  The public record validates manual
 * instances, and {@link #growToInclude(GuiBounds)} can reallocate a layout when
 * required bounds extend beyond the current capture area.
 *
 * @param bounds           source-GUI capture bounds
 * @param pixelsPerGuiUnit exact off-screen framebuffer scale for one GUI unit
 * @param pixelWidth       off-screen framebuffer width
 * @param pixelHeight      off-screen framebuffer height
 */
public record ProjectionTextureLayout(
    GuiBounds bounds, double pixelsPerGuiUnit, int pixelWidth, int pixelHeight) {

  /**
   * Rejects layouts no framebuffer could use. The pixel size is not checked against bounds times
   * scale, so manual instances may differ from what create would round to.
   */
  public ProjectionTextureLayout {
    if (bounds == null) {
      throw new IllegalArgumentException("Projection texture bounds cannot be null");
    }
    if (!Double.isFinite(pixelsPerGuiUnit) || pixelsPerGuiUnit <= 0) {
      throw new IllegalArgumentException("Projection pixel scale must be finite and positive");
    }
    if (pixelWidth <= 0 || pixelHeight <= 0) {
      throw new IllegalArgumentException("Projection texture size must be positive");
    }
  }

  /**
   * Creates a rounded framebuffer layout for a logical capture area.
   *
   * <p>The effective pixel scale is the product of the GUI scale and the resolution
   * multiplier.  Width and height are rounded up independently.
   *
   * @param bounds          source-GUI capture bounds
   * @param guiScale        finite positive GUI scale
   * @param resolutionScale finite positive texture-quality multiplier
   * @return a finite rounded framebuffer layout
   */
  public static ProjectionTextureLayout create(
      GuiBounds bounds, double guiScale, double resolutionScale) {
    if (!Double.isFinite(guiScale) || guiScale <= 0) {
      throw new IllegalArgumentException("GUI scale must be finite and positive");
    }
    if (!Double.isFinite(resolutionScale) || resolutionScale <= 0) {
      throw new IllegalArgumentException("Projection resolution scale must be finite and positive");
    }
    // Example: GUI scale 2.5 and multiplier 0.5 give 1.25 pixels per unit, so a 101-unit width
    // needs ceil(126.25) = 127 pixels.
    double pixelsPerGuiUnit = guiScale * resolutionScale;
    return new ProjectionTextureLayout(
        bounds,
        pixelsPerGuiUnit,
        pixelExtent(bounds.width(), pixelsPerGuiUnit),
        pixelExtent(bounds.height(), pixelsPerGuiUnit));
  }

  /**
   * Returns a layout covering both current and required capture bounds.
   *
   * @param required source-GUI bounds that must be addressable by the texture
   * @return existing layout when it already contains {@code required}, otherwise a
   *     rounded replacement using the current pixel scale
   */
  public ProjectionTextureLayout growToInclude(GuiBounds required) {
    // A null requirement means there is nothing to include. Passing the current scale with
    // multiplier 1.0 keeps pixelsPerGuiUnit exactly. The union can move left or top, which changes
    // U and V for existing positions.
    if (required == null || bounds.contains(required)) {
      return this;
    }
    return create(bounds.union(required), pixelsPerGuiUnit, 1.0);
  }

  /**
   * Returns the U coordinate represented by a source-GUI x position.
   *
   * <p>Out-of-bounds values are clamped.
   *
   * @param logicalX source-GUI x coordinate
   * @return normalized U coordinate in {@code [0, 1]}
   */
  public float u(double logicalX) {
    return clampUv((logicalX - bounds.left()) / bounds.width());
  }

  /**
   * Returns the V coordinate represented by a source-GUI y position.
   *
   * <p>The value is flipped from the GUI's top-origin layout into OpenGL V space.
   *
   * @param logicalY source-GUI y coordinate
   * @return normalized V coordinate in {@code [0, 1]}
   */
  public float v(double logicalY) {
    // Example: top 0, height 100 and y 25 give 1 - 0.25 = 0.75.
    return 1.0F - clampUv((logicalY - bounds.top()) / bounds.height());
  }

  /**
   * Computes the conservative lower-left-origin scissor for a destination bound.
   *
   * <p>The rectangle is projected onto texture pixels, outward-rounded for its left,
   * top, right, and bottom edges, then clamped to the valid framebuffer.
   *
   * @param destination destination-GUI bounds being rendered
   * @return an empty scissor when there is no overlap, otherwise the containing
   *     rounded texture rectangle
   */
  public ScissorBox scissor(GuiBounds destination) {
    Optional<GuiBounds> intersection = destination.intersection(bounds);
    if (intersection.isEmpty()) {
      return ScissorBox.empty();
    }
    GuiBounds region = intersection.orElseThrow();
    // Scales come from the rounded texture size rather than pixelsPerGuiUnit, matching how u and v
    // stretch bounds over the whole texture. For example, 127 / 101 is about 1.2574, not 1.25.
    double scaleX = (double) pixelWidth / bounds.width();
    double scaleY = (double) pixelHeight / bounds.height();
    int left = clampPixel(floor((region.left() - bounds.left()) * scaleX), pixelWidth);
    int right = clampPixel(ceil((region.right() - bounds.left()) * scaleX), pixelWidth);
    // Scissor y counts up from the framebuffer bottom, so GUI edges are subtracted from
    // pixelHeight. The bottom uses ceil and the top uses floor so the box grows outward. Example:
    // height 100, scale 1, region 10.4 to 20.6 gives bottom 79, top 90, height 11.
    int bottom =
        clampPixel(pixelHeight - ceil((region.bottom() - bounds.top()) * scaleY), pixelHeight);
    int top = clampPixel(pixelHeight - floor((region.top() - bounds.top()) * scaleY), pixelHeight);
    return new ScissorBox(left, bottom, Math.max(0, right - left), Math.max(0, top - bottom));
  }

  private static int pixelExtent(int logicalExtent, double pixelsPerGuiUnit) {
    // At least one pixel, so a zero logical extent still yields a usable framebuffer.
    return Math.max(1, ceil(logicalExtent * pixelsPerGuiUnit));
  }

  /**
   * toIntExact throws instead of wrapping when the rounded value leaves int range.
   */
  private static int floor(double value) {
    // Snap values just below an integer boundary before rounding down.
    return Math.toIntExact((long) Math.floor(value + 1.0E-9));
  }

  private static int ceil(double value) {
    // Snap values just above an integer boundary before rounding up.
    return Math.toIntExact((long) Math.ceil(value - 1.0E-9));
  }

  private static int clampPixel(int value, int extent) {
    return Math.max(0, Math.min(extent, value));
  }

  private static float clampUv(double value) {
    return (float) Math.max(0.0, Math.min(1.0, value));
  }

  /**
   * A pixel rectangle with lower-left coordinates for OpenGL scissoring.
   *
   * @param left   left pixel edge
   * @param bottom framebuffer-height-relative bottom edge
   * @param width  scissor width in pixels
   * @param height scissor height in pixels
   */
  public record ScissorBox(int left, int bottom, int width, int height) {

    /**
     * Negative values are rejected. A zero width or height is the valid fully clipped case.
     */
    public ScissorBox {
      if (left < 0 || bottom < 0 || width < 0 || height < 0) {
        throw new IllegalArgumentException("Scissor coordinates cannot be negative");
      }
    }

    /** Returns the canonical zero-sized scissor for fully clipped rendering. */
    public static ScissorBox empty() {
      return new ScissorBox(0, 0, 0, 0);
    }
  }
}
