/*
 * Checks that WorldPanelPose.facingCamera turns a panel towards the camera and that its ray
 * intersection gives inside, u, v and distance. The shared panel is 2 by 1, centred at (0, 1, 0),
 * with the camera 3 blocks back.
 */
package io.github.alvano.tetraimmersion.client.projection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class WorldPanelPoseTest {
    private static final Vec3 CAMERA = new Vec3(0.0, 1.0, -3.0);
    private static final WorldPanelPose PANEL = WorldPanelPose.facingCamera(new Vec3(0.0, 1.0, 0.0), CAMERA, 2.0, 1.0).orElseThrow();

    @Test
    void aRayThroughThePanelHitsItsInside() {
        // The ray meets the plane z 0 at (-0.5, 1.25, 0), one full direction length along, so the
        // distance is that length; right points along -x, so x -0.5 is a quarter width past the
        // centre, u 0.75.
        PanelHit hit = PANEL.intersect(CAMERA, new Vec3(-0.5, 0.25, 3.0)).orElseThrow();
        assertTrue(hit.inside());
        assertEquals(0.75, hit.u(), 1e-9);
        assertEquals(0.25, hit.v(), 1e-9);
        assertEquals(Math.sqrt(0.25 + 0.0625 + 9.0), hit.distance(), 1e-9);
    }

    @Test
    void aRayPastTheEdgeMeetsThePlaneOutside() {
        // It meets the plane at x 1.2, beyond the edge at x 1, so u falls below 0.
        PanelHit hit = PANEL.intersect(CAMERA, new Vec3(1.2, 0.0, 3.0)).orElseThrow();
        assertFalse(hit.inside());
        assertTrue(hit.u() < 0.0);
    }

    @Test
    void facingCameraTurnsHorizontallyTowardsTheCamera() {
        // The camera is above as well as aside, yet up stays vertical: only its horizontal
        // direction turns the normal.
        WorldPanelPose pose = WorldPanelPose.facingCamera(new Vec3(0.0, 1.0, 0.0), new Vec3(3.0, 5.0, 0.0), 2.0, 1.0).orElseThrow();
        assertEquals(new Vec3(1.0, 0.0, 0.0), pose.normal());
        assertEquals(new Vec3(0.0, 1.0, 0.0), pose.up());
        assertEquals(new Vec3(0.0, 0.0, -1.0), pose.right());
    }
}
