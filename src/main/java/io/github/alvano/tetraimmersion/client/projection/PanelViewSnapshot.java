/*
 * Turns the render stage's projection, model-view and pose matrices into world-space rays from
 * screen pixel coordinates. It then uses those rays to place and resize flat panels in the world.
 * `capture` inverts the combined matrix once and keeps it, with the camera position and a screen
 * size of at least one pixel. `ray` unprojects a pixel at the near and far clip depths.
 * `viewAlignedPose` builds a panel from three such rays. `fitToViewport` intersects edge rays with
 * an existing pose to shrink it and slide it inside the window.
 */
package io.github.alvano.tetraimmersion.client.projection;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Optional;

import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public final class PanelViewSnapshot {
    /**
     * Lower bound for the determinant, the homogeneous w and the squared ray length; smaller
     * values are treated as degenerate.
     */
    private static final float EPSILON = 1.0E-6F;
    /**
     * Much tighter bound used for squared axis lengths and for fitted widths, heights and scales
     * measured in world units.
     */
    private static final double AXIS_EPSILON = 1.0E-12;

    private final Matrix4f inverseViewProjection;
    private final Vec3 cameraPosition;
    private final int screenWidth;
    private final int screenHeight;

    private PanelViewSnapshot(final Matrix4f inverseViewProjection, final Vec3 cameraPosition, final int screenWidth, final int screenHeight) {
        // Copied so later changes to the caller's matrix cannot alter this snapshot.
        this.inverseViewProjection = new Matrix4f(inverseViewProjection);
        this.cameraPosition = cameraPosition;
        // Clamped to at least 1 so the divisions in `ray` and the halving in the fit code never
        // divide by zero.
        this.screenWidth = Math.max(1, screenWidth);
        this.screenHeight = Math.max(1, screenHeight);
    }

    public static Optional<PanelViewSnapshot> capture(final RenderLevelStageEvent event, final int screenWidth, final int screenHeight) {
        // Combined as projection × model-view × pose, so its inverse maps clip space back through
        // all three transforms.
        final Matrix4f viewProjection = new Matrix4f(RenderSystem.getProjectionMatrix())
                .mul(RenderSystem.getModelViewMatrix())
                .mul(event.getPoseStack().m_85850_().m_252922_());
        final float determinant = viewProjection.determinant();
        // A singular or non-finite matrix cannot be inverted reliably, so no snapshot is produced,
        // rather than one that yields NaN rays.
        if (!Float.isFinite(determinant) || Math.abs(determinant) < EPSILON) {
            return Optional.empty();
        }
        final Matrix4f inverse = viewProjection.invert(new Matrix4f());
        return Optional.of(new PanelViewSnapshot(inverse, event.getCamera().m_90583_(), screenWidth, screenHeight));
    }

    static PanelViewSnapshot fromInverseViewProjection(final Matrix4f inverseViewProjection, final Vec3 cameraPosition, final int screenWidth, final int screenHeight) {
        return new PanelViewSnapshot(inverseViewProjection, cameraPosition, screenWidth, screenHeight);
    }

    public Optional<PanelRay> ray(final double mouseX, final double mouseY) {
        // Maps pixels to normalized device coordinates: x 0 gives -1 and x screenWidth gives +1. Y
        // is flipped, so y 0 (the top edge) gives +1.
        final float normalizedX = (float) ((mouseX / this.screenWidth) * 2.0 - 1.0);
        final float normalizedY = (float) (1.0 - (mouseY / this.screenHeight) * 2.0);
        // Unprojecting the same pixel at depth -1 and +1 gives points on the near and far clip
        // planes. The ray starts at the near point and points toward the far one.
        final Optional<Vec3> near = this.unproject(normalizedX, normalizedY, -1.0F);
        final Optional<Vec3> far = this.unproject(normalizedX, normalizedY, 1.0F);
        if (near.isEmpty() || far.isEmpty()) {
            return Optional.empty();
        }
        final Vec3 direction = far.get().m_82546_(near.get());
        // Rejects a near-zero near-to-far distance before normalizing, since normalizing it would
        // give a meaningless direction.
        if (direction.m_82556_() < EPSILON) {
            return Optional.empty();
        }
        return Optional.of(new PanelRay(near.get(), direction.m_82541_()));
    }

    /**
     * Builds a camera-facing panel pose centred on the screen-centre ray, placed at the
     * given distance from the camera along the view direction.
     */
    public Optional<WorldPanelPose> viewAlignedPose(final double distance, final double width, final double height) {
        if (distance <= 0.0 || width <= 0.0 || height <= 0.0) {
            return Optional.empty();
        }
        // Samples rays at the screen centre and at `axisSample` pixels right of and above it. The
        // differences between their near-plane origins give the screen's right and up directions
        // in the world. For a 1920x1080 screen the sample is max(1, 1080 × 0.05) = 54 px.
        final double centerX = this.screenWidth * 0.5;
        final double centerY = this.screenHeight * 0.5;
        final double axisSample = Math.max(1.0, Math.min(this.screenWidth, this.screenHeight) * 0.05);
        final Optional<PanelRay> centerRay = this.ray(centerX, centerY);
        final Optional<PanelRay> rightRay = this.ray(centerX + axisSample, centerY);
        final Optional<PanelRay> upRay = this.ray(centerX, centerY - axisSample);
        if (centerRay.isEmpty() || rightRay.isEmpty() || upRay.isEmpty()) {
            return Optional.empty();
        }
        final Vec3 forward = centerRay.get().direction().m_82541_();
        Vec3 right = rightRay.get().origin().m_82546_(centerRay.get().origin());
        // Removes the part of the right offset that lies along the forward direction, so right is
        // perpendicular to forward before it is normalized.
        right = right.m_82546_(forward.m_82490_(right.m_82526_(forward)));
        if (right.m_82556_() < AXIS_EPSILON) {
            return Optional.empty();
        }
        right = right.m_82541_();
        Vec3 up = upRay.get().origin().m_82546_(centerRay.get().origin());
        // Up loses its components along both forward and right, which makes forward, right and up
        // mutually perpendicular.
        up = up.m_82546_(forward.m_82490_(up.m_82526_(forward)))
                .m_82546_(right.m_82490_(up.m_82526_(right)));
        if (up.m_82556_() < AXIS_EPSILON) {
            return Optional.empty();
        }
        up = up.m_82541_();
        Vec3 normal = right.m_82537_(up);
        if (normal.m_82556_() < AXIS_EPSILON) {
            return Optional.empty();
        }
        normal = normal.m_82541_();
        // The panel normal must point back toward the camera, at more than 120° from forward (dot
        // below -0.5). Otherwise the derived axes are treated as unusable.
        if (normal.m_82526_(forward) >= -0.5) {
            return Optional.empty();
        }
        // Re-orthogonalise up against the normal and right axes.
        up = normal.m_82537_(right).m_82541_();
        // Distance of the near-plane origin ahead of the camera. Subtracting it makes `distance`
        // measure from the camera itself. For example, an origin 0.05 ahead and a distance of 2
        // move the centre 1.95 along the ray.
        final double originDistance = centerRay.get().origin().m_82546_(this.cameraPosition).m_82526_(forward);
        final double rayDistance = distance - originDistance;
        if (!Double.isFinite(rayDistance) || rayDistance <= 0.0) {
            return Optional.empty();
        }
        return Optional.of(new WorldPanelPose(
                centerRay.get().origin().m_82549_(forward.m_82490_(rayDistance)),
                right,
                up,
                normal,
                width,
                height));
    }

    /**
     * Scales and slides a world-anchored pose into the usable window, keeping its
     * orientation. Falls back to the unchanged pose when the edges cannot be measured.
     */
    public ViewportFit fitToViewport(final WorldPanelPose pose, final int requestedEdgeGap) {
        // The edge gap is capped below half the smaller screen side, so the sampled left/right and
        // top/bottom pixels cannot cross. For 1920x1080 the cap is 539.
        final int maxGap = Math.max(0, Math.min(this.screenWidth, this.screenHeight) / 2 - 1);
        final int edgeGap = Math.max(0, Math.min(requestedEdgeGap, maxGap));
        final double leftX = edgeGap;
        final double rightX = this.screenWidth - edgeGap;
        final double topY = edgeGap;
        final double bottomY = this.screenHeight - edgeGap;
        final double centerX = this.screenWidth * 0.5;
        final double centerY = this.screenHeight * 0.5;

        // Casts rays through the four inset edge midpoints onto the panel's own plane. Where they
        // land gives the visible extent in panel-local units.
        final Optional<PanelHit> leftHit = this.hit(pose, leftX, centerY);
        final Optional<PanelHit> rightHit = this.hit(pose, rightX, centerY);
        final Optional<PanelHit> topHit = this.hit(pose, centerX, topY);
        final Optional<PanelHit> bottomHit = this.hit(pose, centerX, bottomY);
        if (leftHit.isEmpty() || rightHit.isEmpty() || topHit.isEmpty() || bottomHit.isEmpty()) {
            // If any edge ray misses the plane, the visible area cannot be measured, so the pose
            // is returned unscaled.
            return new ViewportFit(pose, 1.0);
        }

        double safeLeft = localX(leftHit.orElseThrow(), pose);
        double safeRight = localX(rightHit.orElseThrow(), pose);
        double safeTop = localY(topHit.orElseThrow(), pose);
        double safeBottom = localY(bottomHit.orElseThrow(), pose);
        // The edge hits may arrive mirrored depending on the panel's orientation, so the pairs are
        // reordered to give min ≤ max.
        if (safeLeft > safeRight) {
            final double swap = safeLeft;
            safeLeft = safeRight;
            safeRight = swap;
        }
        if (safeBottom > safeTop) {
            final double swap = safeBottom;
            safeBottom = safeTop;
            safeTop = swap;
        }
        final double availableWidth = safeRight - safeLeft;
        final double availableHeight = safeTop - safeBottom;
        if (!Double.isFinite(availableWidth)
                || !Double.isFinite(availableHeight)
                || availableWidth <= AXIS_EPSILON
                || availableHeight <= AXIS_EPSILON) {
            return new ViewportFit(pose, 1.0);
        }

        // Only shrinks, never enlarges. For example, 0.8 units visible across a 1.0-wide panel
        // gives scale 0.8, while a larger visible area keeps 1.0.
        final double scale = Math.min(1.0, Math.min(availableWidth / pose.width(), availableHeight / pose.height()));
        if (!Double.isFinite(scale) || scale <= AXIS_EPSILON) {
            return new ViewportFit(pose, 1.0);
        }
        final double halfWidth = pose.width() * scale * 0.5;
        final double halfHeight = pose.height() * scale * 0.5;
        // These are the allowed range for the shrunk panel's centre offset. Clamping 0 into it
        // moves the panel only as far as needed to sit fully inside the visible area.
        final double minU = safeLeft + halfWidth;
        final double maxU = safeRight - halfWidth;
        final double minV = safeBottom + halfHeight;
        final double maxV = safeTop - halfHeight;
        final double offsetU = clampToInterval(0.0, minU, maxU);
        final double offsetV = clampToInterval(0.0, minV, maxV);
        final WorldPanelPose fitted = new WorldPanelPose(
                pose.center().m_82549_(pose.right().m_82490_(offsetU)).m_82549_(pose.up().m_82490_(offsetV)),
                pose.right(),
                pose.up(),
                pose.normal(),
                pose.width() * scale,
                pose.height() * scale);
        return new ViewportFit(fitted, scale);
    }

    private Optional<PanelHit> hit(final WorldPanelPose pose, final double screenX, final double screenY) {
        return this.ray(screenX, screenY).flatMap(value -> pose.intersect(value.origin(), value.direction()));
    }

    private static double localX(final PanelHit hit, final WorldPanelPose pose) {
        // Treats u as a fraction across the panel, with 0.5 at the centre, and converts it to a
        // signed local offset along right.
        return (hit.u() - 0.5) * pose.width();
    }

    private static double localY(final PanelHit hit, final WorldPanelPose pose) {
        // v is inverted, so a smaller v gives a positive offset, along the up axis.
        return (0.5 - hit.v()) * pose.height();
    }

    private static double clampToInterval(final double value, final double minimum, final double maximum) {
        // When the panel is still wider than the interval (minimum > maximum), the result is
        // centred between the bounds. For example, a minimum of 3 and a maximum of 1 give 2.
        if (minimum > maximum) {
            return (minimum + maximum) * 0.5;
        }
        return Math.max(minimum, Math.min(maximum, value));
    }

    private Optional<Vec3> unproject(final float x, final float y, final float z) {
        // Transforms the clip-space point by the stored inverse, then divides by w to get a 3D
        // point.
        final Vector4f point = this.inverseViewProjection.transform(new Vector4f(x, y, z, 1.0F));
        if (!Float.isFinite(point.w) || Math.abs(point.w) < EPSILON) {
            return Optional.empty();
        }
        point.div(point.w);
        if (!Float.isFinite(point.x) || !Float.isFinite(point.y) || !Float.isFinite(point.z)) {
            return Optional.empty();
        }
        // The result is offset by the camera position, because the inverted matrices yield points
        // relative to the camera.
        return Optional.of(this.cameraPosition.m_82520_(point.x, point.y, point.z));
    }

    public int screenWidth() {
        return this.screenWidth;
    }

    public int screenHeight() {
        return this.screenHeight;
    }

    public record ViewportFit(WorldPanelPose pose, double scale) {
        /**
         * Enforces a non-null pose and a scale in (0, 1], matching the only-shrink rule in
         * `fitToViewport`.
         */
        public ViewportFit {
            if (pose == null
                    || !Double.isFinite(scale)
                    || scale <= 0.0
                    || scale > 1.0) {
                throw new IllegalArgumentException("Invalid viewport fit");
            }
        }
    }
}
