/*
 * Checks how pointer input on a panel is mapped: hit fractions to GUI points, and cursor positions
 * to camera rays. It also checks the focus policy and the gesture state that keep a drag together.
 */
package io.github.alvano.tetraimmersion.client.projection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class PanelInputMapperTest {
    @Test
    void hitsMapIntoTheCaptureBounds() {
        // Fractions of 0.25 of the 384 × 240 capture give (96, 60), and x is then shifted by the
        // capture's left edge, 21.
        assertEquals(new GuiPoint(21 + 96, 60), PanelInputMapper.toGui(new PanelHit(0.25, 0.25, 1.0), new GuiBounds(21, 0, 384, 240)));
    }

    @Test
    void rayDirectionsFollowTheCameraAndTheCursor() {
        // The cursor at the centre of the 427 × 240 screen, with both angles at 0, looks straight
        // along +z.
        Vec3 centre = PanelInputMapper.rayDirection(0.0F, 0.0F, 70.0, 16.0 / 9.0, 213.5, 120.0, 427, 240);
        assertEquals(0.0, centre.m_82546_(new Vec3(0.0, 0.0, 1.0)).m_82556_(), 1e-9);
        Vec3 top = PanelInputMapper.rayDirection(0.0F, 0.0F, 70.0, 16.0 / 9.0, 213.5, 0.0, 427, 240);
        // The top edge lies half the 70-degree field of view up, so its slope is tan 35°.
        assertEquals(Math.tan(Math.toRadians(35.0)), top.f_82480_ / top.f_82481_, 1e-9);
        Vec3 straightDown = PanelInputMapper.rayDirection(90.0F, 0.0F, 70.0, 1.0, 213.5, 120.0, 427, 240);
        assertEquals(-1.0, straightDown.f_82480_, 1e-6);
        // Facing south (+z), the viewer's right is west (-x); looking straight down, it is still west.
        Vec3 right = PanelInputMapper.rayDirection(0.0F, 0.0F, 70.0, 16.0 / 9.0, 427.0, 120.0, 427, 240);
        assertEquals(-Math.tan(Math.toRadians(35.0)) * 16.0 / 9.0, right.f_82479_ / right.f_82481_, 1e-6);
        Vec3 downRight = PanelInputMapper.rayDirection(90.0F, 0.0F, 70.0, 1.0, 427.0, 120.0, 427, 240);
        assertEquals(-Math.tan(Math.toRadians(35.0)), downRight.f_82479_ / -downRight.f_82480_, 1e-6);
    }

    @Test
    void blurringWaitsForTheGestureToEnd() {
        // A blur from FOCUSED is blocked while a gesture is active. Once the gesture ends, the
        // target is OBSERVING. From OBSERVING, nothing is blocked.
        assertTrue(FocusTogglePolicy.decide(InteractionState.FOCUSED, true).isBlocked());
        assertEquals(InteractionState.OBSERVING, FocusTogglePolicy.decide(InteractionState.FOCUSED, false).targetState());
        assertFalse(FocusTogglePolicy.decide(InteractionState.OBSERVING, true).isBlocked());

        PointerGestureState gesture = new PointerGestureState();
        // Button 0 starts the gesture. Drags and releases with button 1 are ignored, and only
        // releasing button 0 ends it.
        assertTrue(gesture.press(0, new GuiPoint(1, 1)));
        assertFalse(gesture.drag(1, new GuiPoint(2, 2)), "another button does not drag");
        assertFalse(gesture.release(1));
        assertTrue(gesture.release(0));
        assertFalse(gesture.isActive());
    }
}
