/*
 * Tests in a running game how a holosphere's HoloGui opens as a projected in-world panel session
 * instead of a classic screen. The holosphere can be placed as a block, held in either hand, or
 * reached from a workbench panel. The checks cover where the panel appears and how sneaking lowers
 * it, and that a held panel faces the camera, fits in the window, is centred and lifted. They also
 * cover when the session closes, how a workbench's HoloGui gives the panel back, and that a
 * holosphere used during a workbench panel opens its own session.
 */
package io.github.alvano.tetraimmersion.client.projection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.alvano.tetraimmersion.TestGame;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import se.mickelus.tetra.blocks.holo.HolosphereBlock;
import se.mickelus.tetra.blocks.holo.HolosphereBlockEntity;
import se.mickelus.tetra.blocks.workbench.gui.WorkbenchScreen;
import se.mickelus.tetra.items.modular.impl.holo.ModularHolosphereItem;
import se.mickelus.tetra.items.modular.impl.holo.gui.HoloGui;

class HolospherePanelTest {
    private static Vec3 centre(List<Vec3> corners) {
        // Takes the midpoint of corners 0 and 2, which lie opposite each other.
        return corners.get(0).m_82549_(corners.get(2)).m_82490_(0.5);
    }

    @Test
    void usingAPlacedHolosphereProjectsHoloGuiAboveIt() {
        Minecraft minecraft = TestGame.start();
        BlockPos holosphere = TestGame.place(new HolosphereBlock(), 0, 64, 0);
        TestGame.standAndLook(0.5, 64.0, -1.5, Vec3.m_82512_(holosphere));
        TestGame.click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        TestGame.settle();

        // f_91080_ stays null here, so nothing opens where
        // holoGuiWithoutAHolosphereStaysAClassicScreen finds its HoloGui.
        assertNull(minecraft.f_91080_);
        ProjectionSession session = ProjectionManager.activeSession().orElseThrow();
        assertInstanceOf(HoloGui.class, session.controller());
        assertEquals(ProjectionSource.Kind.HOLOSPHERE_BLOCK, session.source().kind());
        List<Vec3> corners = TestGame.panelCorners();
        // The panel is centred over the block in x, and its plane sits at z 0.5, through the
        // middle of the block.
        assertEquals(0.5, centre(corners).f_82479_, 0.01);
        assertEquals(0.5, corners.get(0).f_82481_, 1e-6);
        // The fitted HoloGui's content bottom sits 0.62 + 0.1 - 0.25 above the block; the capture reaches 10 pixels lower.
        assertEquals(64.47 - 10 * 1.3 / 240, corners.get(0).f_82480_, 0.01);
        assertTrue(((HolosphereBlockEntity) minecraft.f_91073_.m_7702_(holosphere)).getItemTag().isEmpty(), "a new holosphere has an empty tag");

        minecraft.keyPress(GLFW.GLFW_KEY_LEFT_SHIFT);
        minecraft.runTick();
        minecraft.renderFrame(0.0F);
        // Sneaking lowers the bottom corner by 1.62 − 1.27 = 0.35, the standing height minus the
        // crouching height.
        assertEquals(corners.get(0).f_82480_ - (1.62 - 1.27), TestGame.panelCorners().get(0).f_82480_, 1e-3, "sneaking lowers the panel");
        minecraft.keyRelease(GLFW.GLFW_KEY_LEFT_SHIFT);
    }

    @Test
    void aHeldHolosphereProjectsAViewCentredLiftedPanelInsideTheWindow() {
        // Every hand is tried at both pitches, each time in a freshly started game.
        for (InteractionHand hand : InteractionHand.values()) {
            for (float pitch : new float[] {0.0F, -15.0F}) {
                Minecraft minecraft = TestGame.start();
                minecraft.f_91074_.setItemInHand(hand, new ItemStack(new ModularHolosphereItem()));
                minecraft.f_91074_.setRot(90.0F, pitch);
                TestGame.click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
                TestGame.settle();

                String view = hand + " at pitch " + pitch;
                assertEquals(ProjectionSource.Kind.HELD, ProjectionManager.activeSession().orElseThrow().source().kind());
                List<Vec3> corners = TestGame.panelCorners();
                // The panel normal is the normalised cross product of the edges from corner 0 to
                // corners 1 and 3. An absolute dot product of 1 with the direction for the same
                // pitch and yaw means the two are parallel, whichever side the normal faces.
                Vec3 normal = corners.get(1).m_82546_(corners.get(0)).m_82537_(corners.get(3).m_82546_(corners.get(0))).m_82541_();
                assertEquals(1.0, Math.abs(normal.m_82526_(Vec3.m_82498_(pitch, 90.0F))), 1e-4, view + ": the panel faces the camera");
                int width = minecraft.m_91268_().m_85443_();
                int height = minecraft.m_91268_().m_85444_();
                for (Vec3 corner : corners) {
                    double[] window = TestGame.windowPoint(corner);
                    assertTrue(window[0] >= 0 && window[0] <= width && window[1] >= 0 && window[1] <= height, view + ": inside the window");
                }
                double[] left = TestGame.windowPoint(corners.get(3));
                double[] right = TestGame.windowPoint(corners.get(2));
                // Corners 3 and 2 are the left and right corners. Their midpoint in the window
                // must be within half a pixel of the window's centre.
                assertEquals(width / 2.0, (left[0] + right[0]) / 2.0, 0.5, view + ": centred across the view");

                TestGame.configure("heldPanelVerticalLift", "0.0");
                minecraft.renderFrame(0.0F);
                // With the lift set to 0, the corner's window y grows, so the panel sits lower on
                // screen. The configured lift had therefore raised it.
                assertTrue(TestGame.windowPoint(TestGame.panelCorners().get(3))[1] > left[1], view + ": the lift raises the panel");

                minecraft.f_91074_.setItemInHand(hand, ItemStack.f_41583_);
                minecraft.runTick();
                // Emptying the hand and ticking once ends the session.
                assertTrue(ProjectionManager.activeSession().isEmpty(), "the panel closes when the holosphere leaves the hand");
            }
        }
    }

    @Test
    void holoGuiWithoutAHolosphereStaysAClassicScreen() {
        Minecraft minecraft = TestGame.start();
        // With null passed and no holosphere, HoloGui opens as an ordinary screen and no
        // projection session starts.
        HoloGui.openGui(null);
        assertInstanceOf(HoloGui.class, minecraft.f_91080_);
        assertTrue(ProjectionManager.activeSession().isEmpty());
    }

    @Test
    void theWorkbenchsHoloGuiKeepsItsPanelAndClosingDetachesTheCallback() {
        Minecraft minecraft = TestGame.start();
        TestGame.useWorkbench();
        WorkbenchScreen workbench = (WorkbenchScreen) ProjectionManager.activeSession().orElseThrow().controller();
        // Points at GUI offset (304, 16) inside the workbench panel. The left click then opens
        // HoloGui in a session whose source stays WORKBENCH.
        TestGame.lookAtGui(workbench.getGuiLeft() + 304, workbench.getGuiTop() + 16);
        minecraft.renderFrame(0.0F);
        TestGame.click(GLFW.GLFW_MOUSE_BUTTON_LEFT);

        ProjectionSession holo = ProjectionManager.activeSession().orElseThrow();
        assertInstanceOf(HoloGui.class, holo.controller());
        assertEquals(ProjectionSource.Kind.WORKBENCH, holo.source().kind());
        assertNull(minecraft.f_91080_);

        ((HoloGui) holo.controller()).onClose();
        // Closing HoloGui puts the same WorkbenchScreen instance back as the controller, and still
        // no classic screen is open.
        assertSame(workbench, ProjectionManager.activeSession().orElseThrow().controller(), "back to the workbench in the same panel");
        assertNull(minecraft.f_91080_);

        TestGame.lookAtGui(workbench.getGuiLeft() + 304, workbench.getGuiTop() + 16);
        minecraft.renderFrame(0.0F);
        TestGame.click(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        HoloGui holoGui = (HoloGui) ProjectionManager.activeSession().orElseThrow().controller();
        minecraft.f_91074_.setPos(0.5, 64.0, -20.0);
        // Moving the player 20 blocks away and ticking ends the session. Closing the HoloGui left
        // behind must then open nothing.
        minecraft.runTick();
        assertTrue(ProjectionManager.activeSession().isEmpty());
        holoGui.onClose();
        assertNull(minecraft.f_91080_, "Tetra's callback no longer reopens the workbench");
    }

    @Test
    void aHolosphereUsedWhileAWorkbenchPanelShowsStartsItsOwnPanel() {
        Minecraft minecraft = TestGame.start();
        BlockPos holosphere = TestGame.place(new HolosphereBlock(), 3, 64, 0);
        TestGame.useWorkbench();
        // The holosphere is at x 3, beside the workbench at the origin. The player stands near it
        // and looks at it while the workbench panel is still showing.
        TestGame.standAndLook(2.5, 64.0, -1.0, Vec3.m_82512_(holosphere));
        minecraft.renderFrame(0.0F);
        TestGame.click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        minecraft.runTick();

        ProjectionSession session = ProjectionManager.activeSession().orElseThrow();
        assertEquals(ProjectionSource.Kind.HOLOSPHERE_BLOCK, session.source().kind());
        // The new session's source is the clicked holosphere block, not the workbench.
        assertEquals(holosphere, session.source().blockPos().orElseThrow());
    }
}
