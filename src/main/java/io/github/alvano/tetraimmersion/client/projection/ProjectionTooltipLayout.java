package io.github.alvano.tetraimmersion.client.projection;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;
import net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner;
import net.minecraftforge.client.event.RenderTooltipEvent;

import org.joml.Vector2ic;

/**
 * Adapts tooltip events for GUI drawn into a projection panel. It limits width to what the capture
 * can show, shifts the anchor so the tooltip lands inside the visible capture, and records the
 * drawn bounds. Events are ignored unless their graphics is the one active on this thread.
 */
public final class ProjectionTooltipLayout {
  private static final int SCREEN_EDGE_GAP = 12;
  private static final int CAPTURE_WIDTH_GAP = 16;
  private static final int CAPTURE_MARGIN = 8;
  private static final int POSITION_REFINEMENTS = 3;
  /**
   * Per-thread, so only events raised on the rendering thread that called begin are affected.
   */
  private static final ThreadLocal<ProjectionGuiGraphics> ACTIVE = new ThreadLocal<>();

  private ProjectionTooltipLayout() {}

  /**
   * Overwrites any previously active graphics without restoring it later, so calls must be paired
   * with end rather than nested.
   */
  static void begin(ProjectionGuiGraphics graphics) {
    ACTIVE.set(graphics);
  }

  /**
   * Clears only when the same instance is still active, so a late end cannot drop a newer begin.
   */
  static void end(ProjectionGuiGraphics graphics) {
    if (ACTIVE.get() == graphics) {
      ACTIVE.remove();
    }
  }

  public static void constrainWidth(RenderTooltipEvent.GatherComponents event) {
    ProjectionGuiGraphics graphics = ACTIVE.get();
    if (graphics == null) {
      return;
    }
    // Example: screen 400, capture width 200, scale 0.5. The projected limit is floor(200 / 0.5) -
    // 16 = 384 and the screen limit is 400 - 24 = 376, so 376 is used.
    int limit =
        maxSourceWidth(
            event.getScreenWidth(),
            graphics.baseCaptureBounds().width(),
            graphics.panelTransform().scale());
    if (event.getMaxWidth() > 0) {
      limit = Math.min(limit, event.getMaxWidth());
    }
    // A non-positive maximum width means "unbounded", so keep the limit at least one.
    event.setMaxWidth(Math.max(1, limit));
  }

  public static void repositionTooltip(RenderTooltipEvent.Pre event) {
    if (!(event.getGraphics() instanceof ProjectionGuiGraphics graphics)
        || ACTIVE.get() != graphics) {
      return;
    }
    // Measured once and reused for every positioner call, so every pass works with the same size.
    TooltipSize tooltipSize = measure(event.getComponents(), event.getFont());
    ClientTooltipPositioner positioner = event.getTooltipPositioner();
    TooltipAnchor initialAnchor = new TooltipAnchor(event.getX(), event.getY());
    // The positioner's placement for the untouched anchor. It also seeds the default-positioner
    // alternative below.
    Vector2ic initialPosition =
        positioner.m_262814_(
            event.getScreenWidth(),
            event.getScreenHeight(),
            initialAnchor.x(),
            initialAnchor.y(),
            tooltipSize.width(),
            tooltipSize.height());
    TooltipAnchor correctedAnchor =
        adjustedAnchor(
            event.getScreenWidth(),
            event.getScreenHeight(),
            graphics.baseCaptureBounds(),
            graphics.panelTransform(),
            tooltipSize.width(),
            tooltipSize.height(),
            initialAnchor,
            new TooltipPosition(initialPosition.x(), initialPosition.y()));

    // Re-evaluate the positioner at the corrected anchor and adjust again until the
    // anchor stops changing or the refinement limit is reached.
    for (int pass = 0; pass < POSITION_REFINEMENTS; pass++) {
      Vector2ic assignedPosition =
          positioner.m_262814_(
              event.getScreenWidth(),
              event.getScreenHeight(),
              correctedAnchor.x(),
              correctedAnchor.y(),
              tooltipSize.width(),
              tooltipSize.height());
      TooltipAnchor refinedAnchor =
          adjustedAnchor(
              event.getScreenWidth(),
              event.getScreenHeight(),
              graphics.baseCaptureBounds(),
              graphics.panelTransform(),
              tooltipSize.width(),
              tooltipSize.height(),
              correctedAnchor,
              new TooltipPosition(assignedPosition.x(), assignedPosition.y()));
      // A positioner may flip or clamp near screen edges, so one shift need not land where
      // predicted. Passes stop at a fixed point or after three, keeping the last refined anchor.
      if (refinedAnchor.equals(correctedAnchor)) {
        break;
      }
      correctedAnchor = refinedAnchor;
    }
    // Identity check: only the shared default instance gets the alternative anchor.
    if (positioner == DefaultTooltipPositioner.f_262752_) {
      TooltipPosition fittedPosition =
          fitPosition(
              event.getScreenWidth(),
              event.getScreenHeight(),
              graphics.baseCaptureBounds(),
              graphics.panelTransform(),
              tooltipSize.width(),
              tooltipSize.height(),
              initialPosition.x(),
              initialPosition.y());
      // For the default positioner, compare the directly inverted anchor with the
      // refined one and keep whichever needs less correction.
      TooltipAnchor frameworkDefaultAnchor = defaultPositionerAnchor(fittedPosition);
      long correctedPenalty =
          positionPenalty(
              positioner,
              correctedAnchor,
              event.getScreenWidth(),
              event.getScreenHeight(),
              graphics.baseCaptureBounds(),
              graphics.panelTransform(),
              tooltipSize);
      long frameworkDefaultPenalty =
          positionPenalty(
              positioner,
              frameworkDefaultAnchor,
              event.getScreenWidth(),
              event.getScreenHeight(),
              graphics.baseCaptureBounds(),
              graphics.panelTransform(),
              tooltipSize);
      // On a tie the refined anchor is kept.
      if (frameworkDefaultPenalty < correctedPenalty) {
        correctedAnchor = frameworkDefaultAnchor;
      }
    }
    // Only the anchor changes. The positioner still computes the final origin from it.
    event.setX(correctedAnchor.x());
    event.setY(correctedAnchor.y());
  }

  /**
   * Records the final drawn bounds, padded and mapped through the panel transform. An empty
   * component list records nothing.
   */
  public static void recordTooltip(RenderTooltipEvent.Color event) {
    if (!(event.getGraphics() instanceof ProjectionGuiGraphics graphics)
        || ACTIVE.get() != graphics) {
      return;
    }
    List<ClientTooltipComponent> components = event.getComponents();
    if (components.isEmpty()) {
      return;
    }
    TooltipSize tooltipSize = measure(components, event.getFont());
    graphics.recordTooltipBounds(
        transformedTooltipCaptureBounds(
            event.getX(),
            event.getY(),
            tooltipSize.width(),
            tooltipSize.height(),
            graphics.panelTransform()));
  }

  /**
   * Computes a tooltip's padded capture bounds and maps them through the panel transform.
   *
   * @param tooltipX  tooltip origin x
   * @param tooltipY  tooltip origin y
   * @param width     measured tooltip width
   * @param height    measured tooltip height
   * @param transform panel transform applied to the capture bounds
   * @return transformed capture bounds
   */
  static GuiBounds transformedTooltipCaptureBounds(
      int tooltipX,
      int tooltipY,
      int width,
      int height,
      PanelTransform transform) {
    return transform.apply(tooltipCaptureBounds(tooltipX, tooltipY, width, height));
  }

  /**
   * Shifts a tooltip anchor by the offset between the assigned and fitted tooltip origins.
   *
   * @param sourceScreenWidth source-screen width in pixels
   * @param sourceScreenHeight source-screen height in pixels
   * @param destinationBaseCapture destination capture bounds
   * @param transform panel transform used by the capture bounds
   * @param tooltipWidth measured tooltip width in source-screen pixels
   * @param tooltipHeight measured tooltip height in source-screen pixels
   * @param anchor current tooltip anchor
   * @param assignedPosition tooltip origin the positioner assigned for {@code anchor}
   * @return anchor moved so the tooltip lands on the fitted origin
   */
  static TooltipAnchor adjustedAnchor(
      int sourceScreenWidth,
      int sourceScreenHeight,
      GuiBounds destinationBaseCapture,
      PanelTransform transform,
      int tooltipWidth,
      int tooltipHeight,
      TooltipAnchor anchor,
      TooltipPosition assignedPosition) {
    TooltipPosition fittedPosition =
        fitPosition(
            sourceScreenWidth,
            sourceScreenHeight,
            destinationBaseCapture,
            transform,
            tooltipWidth,
            tooltipHeight,
            assignedPosition.x(),
            assignedPosition.y());
    // Example: anchor (100, 50), assigned (112, 38), fitted (90, 38) give anchor (78, 50).
    return new TooltipAnchor(
        anchor.x() + (fittedPosition.x() - assignedPosition.x()),
        anchor.y() + (fittedPosition.y() - assignedPosition.y()));
  }

  /**
   * Fits an assigned tooltip origin into the part of the destination capture that is
   * visible on the source screen.
   *
   * <p>The capture's top-left and bottom-right corners are inverse-transformed into source
   * coordinates and clamped to the source screen. Each axis is then fitted independently,
   * keeping an eight-pixel margin where possible.
   *
   * @param sourceScreenWidth source-screen width in pixels
   * @param sourceScreenHeight source-screen height in pixels
   * @param destinationBaseCapture destination capture bounds
   * @param transform panel transform used by the capture bounds
   * @param tooltipWidth measured tooltip width in source-screen pixels
   * @param tooltipHeight measured tooltip height in source-screen pixels
   * @param assignedX assigned tooltip origin x
   * @param assignedY assigned tooltip origin y
   * @return fitted tooltip origin
   */
  static TooltipPosition fitPosition(
      int sourceScreenWidth,
      int sourceScreenHeight,
      GuiBounds destinationBaseCapture,
      PanelTransform transform,
      int tooltipWidth,
      int tooltipHeight,
      int assignedX,
      int assignedY) {
    if (sourceScreenWidth <= 0 || sourceScreenHeight <= 0) {
      throw new IllegalArgumentException("Tooltip source screen must be positive");
    }
    if (destinationBaseCapture == null || transform == null) {
      throw new IllegalArgumentException("Tooltip capture and transform cannot be null");
    }
    if (tooltipWidth <= 0 || tooltipHeight <= 0) {
      throw new IllegalArgumentException("Tooltip size must be positive");
    }

    GuiPoint topLeft = transform.inverse(
        new GuiPoint(destinationBaseCapture.left(), destinationBaseCapture.top()));
    GuiPoint bottomRight = transform.inverse(
        new GuiPoint(destinationBaseCapture.right(), destinationBaseCapture.bottom()));
    double left = Math.max(0.0, topLeft.x());
    double top = Math.max(0.0, topLeft.y());
    double right = Math.min(sourceScreenWidth, bottomRight.x());
    double bottom = Math.min(sourceScreenHeight, bottomRight.y());

    // When the visible part collapses on an axis, fall back to the unclamped corners.
    if (right <= left) {
      left = topLeft.x();
      right = bottomRight.x();
    }
    if (bottom <= top) {
      top = topLeft.y();
      bottom = bottomRight.y();
    }

    return new TooltipPosition(
        fitAxis(assignedX, tooltipWidth, left, right),
        fitAxis(assignedY, tooltipHeight, top, bottom));
  }

  private static int fitAxis(
      int assignedOrigin,
      int tooltipExtent,
      double minimumEdge,
      double maximumEdge) {
    // Round the allowed range inward so the margin is kept on both sides.
    double preferredMin = minimumEdge + CAPTURE_MARGIN;
    // The last origin where the tooltip plus margin still fits. For edges 0 to 200 and width 150
    // the range is 8 to 42. For width 190 the ends cross (8 and 2) and are swapped, so the margin
    // shrinks evenly.
    double preferredMax = maximumEdge - CAPTURE_MARGIN - tooltipExtent;
    double minimum = Math.min(preferredMin, preferredMax);
    double maximum = Math.max(preferredMin, preferredMax);
    int floor = (int) Math.ceil(minimum);
    int ceiling = (int) Math.floor(maximum);
    if (floor <= ceiling) {
      return Math.max(floor, Math.min(ceiling, assignedOrigin));
    }

    // No integer fits inside the range; use its centre.
    return (int) Math.round((minimum + maximum) * 0.5);
  }

  /**
   * Inverts the default positioner's offset for a desired tooltip origin.
   *
   * <p>A desired tooltip origin maps back to {@code (desiredX - 12, desiredY + 12)}.
   */
  static TooltipAnchor defaultPositionerAnchor(TooltipPosition desiredPosition) {
    return new TooltipAnchor(
        desiredPosition.x() - SCREEN_EDGE_GAP,
        desiredPosition.y() + SCREEN_EDGE_GAP);
  }

  /**
   * Manhattan distance the fitting still has to move the positioner's result. Zero means the
   * anchor already lands inside the capture.
   */
  private static long positionPenalty(
      ClientTooltipPositioner positioner,
      TooltipAnchor anchor,
      int sourceScreenWidth,
      int sourceScreenHeight,
      GuiBounds destinationBaseCapture,
      PanelTransform transform,
      TooltipSize tooltipSize) {
    Vector2ic position =
        positioner.m_262814_(
            sourceScreenWidth,
            sourceScreenHeight,
            anchor.x(),
            anchor.y(),
            tooltipSize.width(),
            tooltipSize.height());
    TooltipPosition fitted =
        fitPosition(
            sourceScreenWidth,
            sourceScreenHeight,
            destinationBaseCapture,
            transform,
            tooltipSize.width(),
            tooltipSize.height(),
            position.x(),
            position.y());
    // Widened to long so subtracting extreme coordinates cannot overflow.
    long dx = Math.abs((long) fitted.x() - position.x());
    long dy = Math.abs((long) fitted.y() - position.y());
    return dx + dy;
  }

  private static TooltipSize measure(List<ClientTooltipComponent> components, Font font) {
    int width = 0;
    // A lone component is measured two pixels shorter than its height. Any count other than one
    // sums heights unchanged.
    int height = components.size() == 1 ? -2 : 0;
    for (ClientTooltipComponent component : components) {
      width = Math.max(width, component.m_142069_(font));
      height += component.m_142103_();
    }
    // At least 1 in each dimension, so fitPosition's positive-size check holds even for zero-sized
    // components.
    return new TooltipSize(Math.max(1, width), Math.max(1, height));
  }

  /**
   * The margin is 8 on each side, so both dimensions grow by 16. Example: origin (40, 30) with
   * size 100 x 20 gives bounds (32, 22, 116, 36).
   */
  static GuiBounds tooltipCaptureBounds(int tooltipX, int tooltipY, int width, int height) {
    return new GuiBounds(
        tooltipX - CAPTURE_MARGIN,
        tooltipY - CAPTURE_MARGIN,
        Math.max(1, width + CAPTURE_WIDTH_GAP),
        Math.max(1, height + CAPTURE_WIDTH_GAP));
  }

  /** Returns a width in source-screen pixels for a destination width, at least one. */
  static int sourceWidth(int destinationWidth, double scale) {
    return Math.max(1, (int) Math.floor(destinationWidth / scale));
  }

  static int maxSourceWidth(int sourceScreenWidth, int destinationWidth, double scale) {
    // Keeps a 12-pixel gap on both screen sides. The projected limit subtracts the 16-pixel
    // capture padding so the padded tooltip still fits the capture.
    int screenLimit = Math.max(1, sourceScreenWidth - SCREEN_EDGE_GAP * 2);
    int projectedLimit = Math.max(1, sourceWidth(destinationWidth, scale) - CAPTURE_WIDTH_GAP);
    return Math.min(projectedLimit, screenLimit);
  }

  /** A source-screen tooltip anchor passed to a vanilla {@link ClientTooltipPositioner}. */
  record TooltipAnchor(int x, int y) {}

  /** A source-screen tooltip origin assigned by the selected positioner. */
  record TooltipPosition(int x, int y) {}

  private record TooltipSize(int width, int height) {}
}
