/*
 * Describes a flat rectangle in world space by a center, three axis vectors and a size. The panel
 * is built either turned horizontally toward a camera position or aligned to a camera's pitch and
 * yaw without roll. intersect maps a ray onto the panel as normalized u, v coordinates plus a
 * distance, and point places world positions by offsets along the axes. The constructor checks
 * only the size, so the u, v math relies on the factories producing unit-length axes.
 */
package io.github.alvano.tetraimmersion.client.projection;

import java.util.Optional;

import net.minecraft.world.phys.Vec3;

public record WorldPanelPose(
        Vec3 center,
        Vec3 right,
        Vec3 up,
        Vec3 normal,
        double width,
        double height
) {
    /**
     * Threshold below which squared lengths and dot products count as zero.
     */
    private static final double EPSILON = 1.0E-7;
    private static final Vec3 WORLD_UP = new Vec3(0.0, 1.0, 0.0);

    public WorldPanelPose {
        if (width <= 0.0 || height <= 0.0) {
            throw new IllegalArgumentException("World panel must have a positive size");
        }
    }

    /**
     * Returns empty when the camera sits on the center, since no facing direction exists.
     */
    public static Optional<WorldPanelPose> facingCamera(Vec3 center, Vec3 cameraPosition, double width, double height) {
        Vec3 toCamera = cameraPosition.m_82546_(center);
        if (toCamera.m_82556_() < EPSILON) {
            return Optional.empty();
        }

        // Dropping Y makes the panel turn only around the vertical axis; a camera straight above
        // or below leaves no horizontal part, so the normal falls back to +Z.
        Vec3 horizontalNormal = new Vec3(toCamera.f_82479_, 0.0, toCamera.f_82481_);
        Vec3 normal = horizontalNormal.m_82556_() < EPSILON
                ? new Vec3(0.0, 0.0, 1.0)
                : horizontalNormal.m_82541_();
        // With normal (0,0,1) this cross product gives right (1,0,0), so right always lies
        // horizontal and perpendicular to the normal.
        Vec3 right = WORLD_UP.m_82537_(normal);
        right = right.m_82556_() < EPSILON ? new Vec3(1.0, 0.0, 0.0) : right.m_82541_();
        Vec3 up = WORLD_UP;
        return Optional.of(new WorldPanelPose(center, right, up, normal, width, height));
    }

    public static Optional<WorldPanelPose> facingViewNoRoll(
            Vec3 center,
            float cameraXRot,
            float cameraYRot,
            double width,
            double height
    ) {
        // Pitch tilts the normal as well, so the panel leans with the view.
        Vec3 forward = Vec3.m_82498_(cameraXRot, cameraYRot);
        if (forward.m_82556_() < EPSILON) {
            return Optional.empty();
        }
        forward = forward.m_82541_();

        // Right axis comes from yaw only, so the panel never rolls with the camera
        Vec3 flatForward = Vec3.m_82498_(0.0f, cameraYRot);
        // flatForward is horizontal, so right stays level; for flatForward (0,0,1) it is (-1,0,0).
        Vec3 right = flatForward.m_82537_(WORLD_UP);
        if (right.m_82556_() < EPSILON) {
            return Optional.empty();
        }
        right = right.m_82541_();
        // The normal points back at the viewer, and up = normal × right keeps all three axes
        // perpendicular.
        Vec3 normal = forward.m_82490_(-1.0);
        Vec3 up = normal.m_82537_(right);
        if (up.m_82556_() < EPSILON) {
            return Optional.empty();
        }

        return Optional.of(new WorldPanelPose(center, right, up.m_82541_(), normal, width, height));
    }

    public Optional<PanelHit> intersect(Vec3 rayOrigin, Vec3 rayDirection) {
        // Normalizing makes distance come out in world units.
        Vec3 direction = rayDirection.m_82541_();
        double denominator = direction.m_82526_(normal);
        if (Math.abs(denominator) < EPSILON) {
            return Optional.empty();
        }

        double distance = center.m_82546_(rayOrigin).m_82526_(normal) / denominator;
        // Hits behind the origin or at it are rejected.
        if (distance <= EPSILON) {
            return Optional.empty();
        }

        Vec3 delta = rayOrigin.m_82549_(direction.m_82490_(distance)).m_82546_(center);
        // u runs from 0 at the left edge to 1 at the right edge, and v runs from 0 at the top to 1
        // at the bottom; for example delta·right = width/2 gives u = 1. Points off the panel
        // return values outside 0..1, so callers must check the range.
        double u = delta.m_82526_(right) / width + 0.5;
        double v = 0.5 - delta.m_82526_(up) / height;
        return Optional.of(new PanelHit(u, v, distance));
    }

    /**
     * Offsets are in world units along right, up and normal, which face the viewer in both
     * factories.
     */
    public Vec3 point(double rightOffset, double upOffset, double normalOffset) {
        return center
                .m_82549_(right.m_82490_(rightOffset))
                .m_82549_(up.m_82490_(upOffset))
                .m_82549_(normal.m_82490_(normalOffset));
    }
}
