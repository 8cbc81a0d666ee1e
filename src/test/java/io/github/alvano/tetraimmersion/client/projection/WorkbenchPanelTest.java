/*
 * Uses a workbench in the test game to check the projected panel end to end. It covers where the
 * panel quad sits in the world and how the scale, offset and contrast settings change it. It
 * checks that widgets other mods add at screen init are kept but not drawn. It covers when a
 * session ends (reach, block removal, level unload, another screen, escape) and the single
 * fallback to the classic screen after a failed panel render.
 */
package io.github.alvano.tetraimmersion.client.projection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import io.github.alvano.tetraimmersion.TestGame;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import se.mickelus.tetra.blocks.workbench.WorkbenchTile;
import se.mickelus.tetra.blocks.workbench.gui.WorkbenchScreen;

class WorkbenchPanelTest {
    /**
     * Where the test world's workbench stands; the removal and fallback cases reach the block
     * through it.
     */
    private static final BlockPos WORKBENCH = new BlockPos(0, 64, 0);

    /**
     * Each call starts a fresh game, so a test can open the panel again after an earlier session
     * ended.
     */
    private static Minecraft openPanel() {
        Minecraft minecraft = TestGame.start();
        TestGame.useWorkbench();
        return minecraft;
    }

    @Test
    void usingAWorkbenchProjectsItsScreenAboveTheBlockFacingThePlayer() {
        Minecraft minecraft = openPanel();

        // No screen is set and the mouse stays grabbed, so the player keeps looking around while
        // the panel is open.
        assertNull(minecraft.f_91080_);
        assertTrue(minecraft.f_91067_.isMouseGrabbed());
        ProjectionSession session = ProjectionManager.activeSession().orElseThrow();
        assertInstanceOf(WorkbenchScreen.class, session.controller());
        // The session's workbench menu is the player's open container menu, so slot actions go to
        // the workbench.
        assertSame(session.workbenchMenu().orElseThrow(), minecraft.f_91074_.f_36096_);
        assertEquals(5, minecraft.particleEngine().particles().stream().filter(p -> p.options() == ParticleTypes.f_123810_).count());

        // The capture is the 320x240 GUI padded by 32 on each side (within the 427x240 window): 384 x 240 pixels,
        // 1.3 blocks per 240 readable pixels; its bottom edge sits 1.04 + 0.16 - 0.25 above the workbench.
        List<Vec3> corners = TestGame.panelCorners();
        // 384 × 1.3 / 240 = 2.08 blocks centred on x 0.5 gives 1.54 and -0.54; the bottom is 64 +
        // 0.95 and the top 1.3 higher, 66.25; z 0.5 is the block's centre.
        assertEquals(new Vec3(1.54, 64.95, 0.5), round(corners.get(0)));
        assertEquals(new Vec3(-0.54, 64.95, 0.5), round(corners.get(1)));
        assertEquals(new Vec3(-0.54, 66.25, 0.5), round(corners.get(2)));
        var backplate = BufferUploader.draws().stream().filter(draw -> draw.buffer().format() == DefaultVertexFormat.f_85815_)
                .findFirst().orElseThrow().buffer().vertices();
        // (320 + 32) × 1.3 / 240 ≈ 1.907 blocks between the first two backplate vertices.
        assertEquals((320 + 2 * 16) * 1.3 / 240, backplate.get(0).givenX() - backplate.get(1).givenX(), 1e-3,
                "the backplate holds the 320 px GUI and 16 px around it, not the whole capture");
        // Read from the first vertex of the first textured draw.
        int alpha = BufferUploader.draws().stream().filter(draw -> draw.buffer().format() == DefaultVertexFormat.f_85819_)
                .findFirst().orElseThrow().buffer().vertices().get(0).alpha();
        assertTrue(alpha < 255, "the panel is still fading in");
    }

    @Test
    void theSettingsPlaceSizeAndColourThePanel() {
        TestGame.start();
        // Settings are set before the workbench is used, so the panel is built with them.
        TestGame.configure("panelScale", "1.5");
        TestGame.configure("workbenchOffsetX", "1.0");
        TestGame.configure("highContrast", "true");
        TestGame.configure("reducedMotion", "true");
        TestGame.useWorkbench();

        List<Vec3> corners = TestGame.panelCorners();
        // The default 2.08 blocks times the 1.5 scale gives 3.12.
        assertEquals(2.08 * 1.5, corners.get(0).m_82546_(corners.get(1)).f_82479_, 1e-3);
        // The centre moves from x 0.5 by the 1.0 offset to 1.5.
        assertEquals(1.5, (corners.get(0).f_82479_ + corners.get(1).f_82479_) / 2, 1e-3);
        BufferBuilder.Vertex backplate = BufferUploader.draws().stream()
                .filter(draw -> draw.buffer().format() == DefaultVertexFormat.f_85815_)
                .findFirst().orElseThrow().buffer().vertices().get(0);
        // High contrast gives a near-black backplate with alpha 0.82, rounded to 209 of 255.
        assertEquals(List.of(2, 2, 2, Math.round(255.0f * 0.82f)), List.of(backplate.red(), backplate.green(), backplate.blue(), backplate.alpha()));
        TestGame.start();
    }

    @Test
    void widgetsOtherModsAddStayOutOfThePanel() {
        List<Boolean> renderedInPanel = new ArrayList<>();
        // Records for each render call whether it got the panel's graphics, so a draw into the
        // panel would leave a true.
        class OtherModsButton implements GuiEventListener, Renderable {
            @Override
            public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
                renderedInPanel.add(graphics instanceof ProjectionGuiGraphics);
            }
        }
        OtherModsButton button = new OtherModsButton();
        // Adds the button to each screen after its init, as another mod would.
        Consumer<ScreenEvent.Init.Post> addButton = event -> event.addListener(button);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ScreenEvent.Init.Post.class, addButton);
        try {
            Minecraft minecraft = openPanel();
            Screen screen = ProjectionManager.activeSession().orElseThrow().controller();
            minecraft.renderFrame(0.0F);
            // The button's render was not called at all during the frame.
            assertTrue(renderedInPanel.isEmpty());
            // It still sits among the screen's children and renderables, so it is kept, only left
            // undrawn.
            assertTrue(screen.children().contains(button));
            assertTrue(screen.renderables().contains(button));
        } finally {
            MinecraftForge.EVENT_BUS.unregister(addButton);
        }
    }

    @Test
    void thePanelClosesWhenItsWorkbenchIsOutOfReachGoneOrTheLevelUnloads() {
        Minecraft minecraft = openPanel();
        // 12 blocks away along z, out of reach; the tick that follows notices it.
        minecraft.f_91074_.setPos(0.5, 64.0, -12.0);
        minecraft.runTick();
        assertTrue(ProjectionManager.activeSession().isEmpty());
        // Ending the session gives the player back the inventory menu.
        assertSame(minecraft.f_91074_.inventoryMenu, minecraft.f_91074_.f_36096_);

        minecraft = openPanel();
        minecraft.f_91073_.removeBlock(WORKBENCH);
        minecraft.runTick();
        assertTrue(ProjectionManager.activeSession().isEmpty());
        assertSame(minecraft.f_91074_.inventoryMenu, minecraft.f_91074_.f_36096_);

        minecraft = openPanel();
        // Leaving the level ends the session without a tick.
        minecraft.leaveLevel();
        assertTrue(ProjectionManager.activeSession().isEmpty());
    }

    @Test
    void anotherScreenOpensOnTheNextTickAndEscapeClosesThePanelWithoutPausing() {
        Minecraft minecraft = openPanel();
        Screen inventory = new Screen(Component.m_237113_("Inventory")) { };
        // Setting a screen ends the session at once, but the screen appears only after the next
        // tick.
        minecraft.m_91152_(inventory);
        assertTrue(ProjectionManager.activeSession().isEmpty());
        assertNull(minecraft.f_91080_);
        minecraft.runTick();
        assertSame(inventory, minecraft.f_91080_);

        minecraft = openPanel();
        // Escape closes the panel without opening a pause screen; the server reports paused right
        // after and resumes on the next tick.
        minecraft.keyPress(GLFW.GLFW_KEY_ESCAPE);
        assertTrue(ProjectionManager.activeSession().isEmpty());
        assertNull(minecraft.f_91080_);
        assertTrue(minecraft.m_91106_().isPaused());
        minecraft.runTick();
        assertFalse(minecraft.m_91106_().isPaused());
    }

    @Test
    void aFailedRenderFallsBackToTheClassicScreenOnce() {
        Minecraft minecraft = openPanel();
        TestGame.configure("projectionRefreshMode", "\"UNLIMITED\"");
        // An item whose tooltip always throws, placed in workbench slot 0, makes the panel render
        // fail when hovered.
        Item broken = new Item(1) {
            @Override
            public List<Component> tooltipLines(ItemStack stack) {
                throw new IllegalStateException("tooltip failed");
            }
        };
        ((WorkbenchTile) minecraft.f_91073_.m_7702_(WORKBENCH)).setItem(0, new ItemStack(broken));
        WorkbenchScreen screen = (WorkbenchScreen) ProjectionManager.activeSession().orElseThrow().controller();
        TestGame.lookAtGui(screen.getGuiLeft() + 160, screen.getGuiTop() + 64);
        // After the failing frame, one tick opens the classic screen and ends the session.
        minecraft.renderFrame(0.0F);
        minecraft.runTick();

        assertSame(screen, minecraft.f_91080_);
        assertTrue(ProjectionManager.activeSession().isEmpty());
        // A further tick keeps the same screen, so the fallback happens once and the panel does
        // not reopen.
        minecraft.runTick();
        assertSame(screen, minecraft.f_91080_);
    }

    /**
     * Rounds each coordinate to three decimals so the corners can be compared with exact Vec3
     * equality.
     */
    private static Vec3 round(Vec3 vector) {
        return new Vec3(Math.round(vector.f_82479_ * 1000) / 1000.0, Math.round(vector.f_82480_ * 1000) / 1000.0,
                Math.round(vector.f_82481_ * 1000) / 1000.0);
    }
}
