/*
 * Maps a mouse position on the GUI to a point on a world-space panel. It builds a view ray through
 * the mouse and intersects it with the WorldPanelPose to get a PanelHit, and toGui turns the hit's
 * u and v into coordinates inside the captured GUI bounds. One hit overload reads the live camera
 * and window from Minecraft; the other uses the ray from a PanelViewSnapshot and is empty when the
 * snapshot gives none.
 */
package io.github.alvano.tetraimmersion.client.projection;

import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public final class PanelInputMapper {
    private static final Vec3 WORLD_UP = new Vec3(0.0, 1.0, 0.0);

    private PanelInputMapper() {
    }

    public static Optional<PanelHit> hit(final Minecraft minecraft,
                                         final WorldPanelPose pose,
                                         final double mouseX,
                                         final double mouseY) {
        final Camera camera = minecraft.f_91063_.m_109153_();
        final Vec3 direction = rayDirection(
                camera.m_90589_(),
                camera.m_90590_(),
                minecraft.f_91066_.m_231837_().m_231551_(),
                (double) minecraft.m_91268_().m_85441_() / Math.max(1, minecraft.m_91268_().m_85442_()),
                mouseX,
                mouseY,
                minecraft.m_91268_().m_85445_(),
                minecraft.m_91268_().m_85446_());
        return pose.intersect(camera.m_90583_(), direction);
    }

    public static Optional<PanelHit> hit(final PanelViewSnapshot snapshot,
                                         final WorldPanelPose pose,
                                         final double mouseX,
                                         final double mouseY) {
        return snapshot.ray(mouseX, mouseY)
                .flatMap(ray -> pose.intersect(ray.origin(), ray.direction()));
    }

    static Vec3 rayDirection(final float pitchDegrees,
                             final float yawDegrees,
                             final double verticalFovDegrees,
                             final double aspectRatio,
                             final double mouseX,
                             final double mouseY,
                             final int guiWidth,
                             final int guiHeight) {
        final Vec3 forward = Vec3.m_82498_(pitchDegrees, yawDegrees).m_82541_();
        Vec3 right = forward.m_82537_(WORLD_UP);
        // When forward is nearly parallel to WORLD_UP, the derived right vector has near-zero
        // length, so a horizontal right vector is built from yaw alone instead.
        if (right.m_82556_() < 1.0e-7) {
            final double yawRadians = Math.toRadians(yawDegrees);
            right = new Vec3(-Math.cos(yawRadians), 0.0, -Math.sin(yawRadians));
        }
        right = right.m_82541_();
        final Vec3 up = right.m_82537_(forward).m_82541_();

        // Mouse coordinates become -1 to 1 with y flipped so that up is positive; e.g. mouseX 0
        // gives -1, and the centre gives 0 and so a ray straight along forward. The max(1, ...)
        // guards keep a zero GUI size from dividing by zero.
        final double normalizedX = (mouseX / Math.max(1.0, guiWidth)) * 2.0 - 1.0;
        final double normalizedY = 1.0 - (mouseY / Math.max(1.0, guiHeight)) * 2.0;
        // Half the vertical field of view sets how far the edges reach, e.g. 70 degrees gives tan
        // 35 ≈ 0.70, and the horizontal reach is further scaled by aspectRatio.
        final double tangent = Math.tan(Math.toRadians(verticalFovDegrees) * 0.5);
        return forward
                .m_82549_(right.m_82490_(normalizedX * tangent * aspectRatio))
                .m_82549_(up.m_82490_(normalizedY * tangent))
                .m_82541_();
    }

    /**
     * u and v are fractions of the bounds, e.g. u 0.5 on bounds with left 100 and width 200 gives
     * x 200.
     */
    public static GuiPoint toGui(final PanelHit hit, final GuiBounds captureBounds) {
        return new GuiPoint(
                captureBounds.left() + hit.u() * captureBounds.width(),
                captureBounds.top() + hit.v() * captureBounds.height());
    }
}
