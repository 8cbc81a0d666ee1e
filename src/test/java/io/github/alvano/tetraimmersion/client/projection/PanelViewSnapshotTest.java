/*
 * Checks the math a panel takes from a camera snapshot. The view is built from an inverted
 * perspective matrix with no view rotation, so the camera at (10, 70, 10) looks along -z. Rays go
 * through screen points, poses are aligned to the view at a given distance, and oversized or
 * offset panels are fitted into the viewport. Sneak samples are checked for how far block panels
 * drop with the camera.
 */
package io.github.alvano.tetraimmersion.client.projection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

class PanelViewSnapshotTest {
    private static final Vec3 CAMERA = new Vec3(10.0, 70.0, 10.0);
    /** A camera looking along -z, 70 degrees of vertical field of view, a 427x240 GUI. */
    private static final PanelViewSnapshot VIEW = PanelViewSnapshot.fromInverseViewProjection(
            new Matrix4f().setPerspective((float) Math.toRadians(70.0), 854.0F / 480.0F, 0.05F, 256.0F).invert(), CAMERA, 427, 240);

    private static void assertVec(Vec3 expected, Vec3 actual) {
        assertEquals(0.0, expected.m_82546_(actual).m_82556_(), 1e-6, expected + " vs " + actual);
    }

    @Test
    void raysLeaveTheCameraThroughTheScreenPoint() {
        PanelRay centre = VIEW.ray(213.5, 120.0).orElseThrow();
        assertVec(new Vec3(0.0, 0.0, -1.0), centre.direction());
        // The top-right corner rises at tan 35°, half the vertical field of view, and points
        // toward +x.
        PanelRay corner = VIEW.ray(427.0, 0.0).orElseThrow();
        assertEquals(Math.tan(Math.toRadians(35.0)), corner.direction().f_82480_ / -corner.direction().f_82481_, 1e-4);
        assertTrue(corner.direction().f_82479_ > 0.0);
    }

    @Test
    void aViewAlignedPoseFacesTheCameraAtTheDistance() {
        WorldPanelPose pose = VIEW.viewAlignedPose(1.25, 2.0, 1.0).orElseThrow();
        assertVec(CAMERA.m_82520_(0.0, 0.0, -1.25), pose.center());
        assertVec(new Vec3(1.0, 0.0, 0.0), pose.right());
        assertVec(new Vec3(0.0, 1.0, 0.0), pose.up());
        assertVec(new Vec3(0.0, 0.0, 1.0), pose.normal());
        // A panel 1.25 ahead, 2 wide and 1 tall, faces back toward the camera with normal +z. A
        // distance of 0 gives no pose.
        assertTrue(VIEW.viewAlignedPose(0.0, 2.0, 1.0).isEmpty());
    }

    @Test
    void fittingShrinksWhatIsTooLargeAndSlidesTheRestInside() {
        WorldPanelPose base = VIEW.viewAlignedPose(1.25, 2.0, 1.0).orElseThrow();
        // This is the visible half-height at distance 1.25 once 24 of the 120 half-screen pixels
        // are kept free: 1.25 · tan 35° · 96/120 ≈ 0.70.
        double halfHeight = 1.25 * Math.tan(Math.toRadians(35.0)) * (120.0 - 24.0) / 120.0;

        PanelViewSnapshot.ViewportFit tall = VIEW.fitToViewport(new WorldPanelPose(base.center(), base.right(), base.up(), base.normal(), 2.0, 4.0), 24);
        // A panel 4 tall is scaled to 2 · 0.70 / 4 ≈ 0.35, and its centre stays where it was.
        assertEquals(2 * halfHeight / 4.0, tall.scale(), 1e-4);
        assertVec(base.center(), tall.pose().center());

        WorldPanelPose high = HeldPanelPlacement.lift(base, 0.5);
        assertVec(base.center().m_82520_(0.0, 0.5, 0.0), high.center());
        PanelViewSnapshot.ViewportFit slid = VIEW.fitToViewport(high, 24);
        assertEquals(1.0, slid.scale());
        // Lifted by 0.5, the 1-tall panel still fits at scale 1 but slides down. Its centre ends
        // at halfHeight − 0.5 above the camera, which puts its top edge exactly at halfHeight.
        assertEquals(halfHeight - 0.5, slid.pose().center().f_82480_ - CAMERA.f_82480_, 1e-4);
    }

    @Test
    void sneakingLowersBlockPanelsWithTheCamera() {
        // While crouching with the camera at 65.27, the drop is 64 + 1.62 − 65.27 = 0.35. Once
        // standing and still tracking at 65.50, it is 65.62 − 65.50 = 0.12.
        SneakCameraSync.Sample crouching = SneakCameraSync.update(false, SneakCameraSync.PosePhase.CROUCHING, 65.27, 64.0, 64.0, 1.0, 1.62, 1.27);
        assertTrue(crouching.tracking());
        assertEquals(0.35, crouching.downwardOffset(), 1e-9);
        SneakCameraSync.Sample rising = SneakCameraSync.update(true, SneakCameraSync.PosePhase.STANDING, 65.50, 64.0, 64.0, 1.0, 1.62, 1.27);
        assertEquals(0.12, rising.downwardOffset(), 1e-9);
        assertFalse(SneakCameraSync.update(false, SneakCameraSync.PosePhase.STANDING, 65.50, 64.0, 64.0, 1.0, 1.62, 1.27).tracking());
        // At camera height 64.0 the raw drop would be 1.62, but it is capped at 0.35.
        assertEquals(0.35, SneakCameraSync.update(false, SneakCameraSync.PosePhase.CROUCHING, 64.0, 64.0, 64.0, 1.0, 1.62, 1.27).downwardOffset(),
                1e-9, "the drop never exceeds standing minus crouching");
        // Tracking stops when the player stands without having tracked, or when the pose is OTHER.
        assertFalse(SneakCameraSync.update(true, SneakCameraSync.PosePhase.OTHER, 65.27, 64.0, 64.0, 1.0, 1.62, 1.27).tracking());
    }
}
