package io.github.alvano.tetraimmersion.client.interaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.alvano.tetraimmersion.TestGame;
import io.github.alvano.tetraimmersion.client.projection.InteractionState;
import io.github.alvano.tetraimmersion.client.projection.ProjectionManager;
import io.github.alvano.tetraimmersion.client.projection.ProjectionSession;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import se.mickelus.tetra.blocks.workbench.WorkbenchTile;
import se.mickelus.tetra.blocks.workbench.gui.WorkbenchScreen;

/**
 * Drives the projected workbench panel with real input in a started client. Clicks aimed by
 * looking, wheel scrolls and middle presses reach the Tetra screen, the panel gains and loses
 * focus, a focused free cursor drags controls, and clicks that miss the panel still reach the
 * world. Each test opens the panel with useWorkbench and then aims, either by turning the player
 * or by moving the cursor, at panel points that TestGame computes from the last rendered frame. A
 * frame therefore has to be rendered after any turn or focus change before the next aim.
 */
class PanelInputTest {
    private static final BlockPos WORKBENCH = new BlockPos(0, 64, 0);

    /**
     * Uses the workbench at (0, 64, 0) and returns the controller of the session that opens.
     * orElseThrow fails the test if no projection appeared.
     */
    private static WorkbenchScreen openPanel(Minecraft minecraft) {
        TestGame.useWorkbench();
        return (WorkbenchScreen) ProjectionManager.activeSession().orElseThrow().controller();
    }

    /**
     * x and y are offsets from the screen's GUI origin. The frame rendered after turning makes the
     * next click and the next panel lookup see the new view.
     */
    private static void lookAt(Minecraft minecraft, WorkbenchScreen screen, int x, int y) {
        TestGame.lookAtGui(screen.getGuiLeft() + x, screen.getGuiTop() + y);
        minecraft.renderFrame(0.0F);
    }

    @Test
    void lookClicksMoveAStackFromTheHotbarOntoTheWorkbench() {
        Minecraft minecraft = TestGame.start();
        // The first look click, at GUI (106, 224), picks up these three ingots, and the second, at
        // (160, 64), puts them down on the workbench, as the asserts below check.
        minecraft.f_91074_.m_150109_().setItem(1, new ItemStack(Items.IRON_INGOT, 3));
        WorkbenchScreen screen = openPanel(minecraft);
        List<String> screenEvents = new ArrayList<>();
        Consumer<ScreenEvent.MouseInput> record = event -> screenEvents.add(event.getClass().getSimpleName() + " " + event.getClass().getEnclosingClass().getSimpleName());
        // The recorder is added at LOWEST priority and does not receive cancelled events, so it
        // logs only mouse events that passed every other listener. The finally block unregisters
        // it even if an assertion fails.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, ScreenEvent.MouseInput.class, record);
        try {
            lookAt(minecraft, screen, 106, 224);
            TestGame.click(GLFW.GLFW_MOUSE_BUTTON_LEFT);
            assertEquals(3, screen.m_6262_().m_142621_().m_41613_(), "the stack is on the cursor");
            lookAt(minecraft, screen, 160, 64);
            TestGame.click(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        } finally {
            MinecraftForge.EVENT_BUS.unregister(record);
        }

        WorkbenchTile tile = (WorkbenchTile) minecraft.f_91073_.m_7702_(WORKBENCH);
        assertSame(Items.IRON_INGOT, tile.getTargetItemStack().m_41720_());
        assertEquals(3, tile.getTargetItemStack().m_41613_());
        // The first four recorded events show the left click reaching the screen as an ordinary
        // press and release, each with its Pre and Post event.
        assertEquals(List.of("Pre MouseButtonPressed", "Post MouseButtonPressed", "Pre MouseButtonReleased", "Post MouseButtonReleased"),
                screenEvents.subList(0, 4));
        assertTrue(minecraft.f_91072_.attackedBlocks().isEmpty(), "nothing reached the world");
        // After the look clicks f_91080_ stays null, unlike in the focused tests below, where it
        // holds the screen.
        assertNull(minecraft.f_91080_);
    }

    @Test
    void aFocusedCursorDragsTheSlider() {
        Minecraft minecraft = TestGame.start();
        WorkbenchScreen screen = openPanel(minecraft);
        // Aims at the workbench's front face below the panel, so the right click hits the block
        // itself; the assert then shows that this focuses the already open panel.
        TestGame.standAndLook(0.5, 64.0, -1.5, new Vec3(0.5, 64.5, 0.0));
        minecraft.renderFrame(0.0F);
        TestGame.click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertSame(screen, minecraft.f_91080_, "use on the workbench block focuses the panel");
        assertTrue(!minecraft.f_91067_.isMouseGrabbed());
        // The listener records f_91080_ during the frame's GUI post event. A single null entry
        // means the frame ran with it cleared, and the assertSame afterwards shows it was
        // restored.
        List<Screen> screenDuringFrame = new ArrayList<>();
        Consumer<RenderGuiEvent.Post> seeScreen = event -> screenDuringFrame.add(minecraft.f_91080_);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, RenderGuiEvent.Post.class, seeScreen);
        minecraft.renderFrame(0.0F);
        MinecraftForge.EVENT_BUS.unregister(seeScreen);
        assertEquals(java.util.Collections.singletonList(null), screenDuringFrame, "the focused screen is hidden from the frame");
        assertSame(screen, minecraft.f_91080_);

        // With the cursor free, the drag uses window coordinates. A press at GUI x 42 released at
        // 138 gives 4, and the next test's release at 90 gives 2, which fits 24 GUI pixels per
        // step from x 42.
        TestGame.moveCursorToGui(screen.getGuiLeft() + 42, screen.getGuiTop() + 24);
        minecraft.mouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS);
        TestGame.moveCursorToGui(screen.getGuiLeft() + 138, screen.getGuiTop() + 24);
        minecraft.mouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE);
        assertEquals(4, screen.slider().getValue());

        // Escape leaves focus but keeps the projection: the session survives in OBSERVING and the
        // mouse is grabbed again.
        minecraft.keyPress(GLFW.GLFW_KEY_ESCAPE);
        assertNull(minecraft.f_91080_);
        assertTrue(minecraft.f_91067_.isMouseGrabbed());
        assertEquals(InteractionState.OBSERVING, ProjectionManager.activeSession().orElseThrow().interactionState());
    }

    @Test
    void pressingTheSliderByLookFocusesAndTheDragGoesOn() {
        Minecraft minecraft = TestGame.start();
        WorkbenchScreen screen = openPanel(minecraft);
        // Here the press itself is a look click. It focuses the panel while the button is still
        // down, so the release after the free-cursor move ends the same drag at x 90, value 2.
        lookAt(minecraft, screen, 42, 24);
        minecraft.mouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS);
        assertSame(screen, minecraft.f_91080_);
        assertEquals(InteractionState.FOCUSED, ProjectionManager.activeSession().orElseThrow().interactionState());
        TestGame.moveCursorToGui(screen.getGuiLeft() + 90, screen.getGuiTop() + 24);
        minecraft.mouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE);
        assertEquals(2, screen.slider().getValue());
    }

    @Test
    void focusedPressesOffThePanelOrGoneStaleBlurAndPickToggles() {
        Minecraft minecraft = TestGame.start();
        WorkbenchScreen screen = openPanel(minecraft);
        ProjectionSession session = ProjectionManager.activeSession().orElseThrow();
        // Three ways back to OBSERVING are checked in turn: a second middle press, a stale press,
        // and a press off the panel. Each one starts with a middle click on the panel to focus it,
        // followed by a frame so cursor targets are computed from the focused view.
        lookAt(minecraft, screen, 160, 120);
        TestGame.click(GLFW.GLFW_MOUSE_BUTTON_MIDDLE);
        assertEquals(InteractionState.FOCUSED, session.interactionState(), "pick on the panel focuses");
        minecraft.renderFrame(0.0F);
        minecraft.mouseButton(GLFW.GLFW_MOUSE_BUTTON_MIDDLE, GLFW.GLFW_PRESS);
        minecraft.mouseButton(GLFW.GLFW_MOUSE_BUTTON_MIDDLE, GLFW.GLFW_RELEASE);
        assertEquals(InteractionState.OBSERVING, session.interactionState(), "pick again returns to observing");

        TestGame.click(GLFW.GLFW_MOUSE_BUTTON_MIDDLE);
        minecraft.renderFrame(0.0F);
        TestGame.moveCursorToGui(screen.getGuiLeft() + 42, screen.getGuiTop() + 24);
        minecraft.mouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS);
        minecraft.runTick();
        minecraft.keyPress(GLFW.GLFW_KEY_ESCAPE);
        assertEquals(InteractionState.OBSERVING, session.interactionState(), "a press GLFW no longer reports down is dropped");

        TestGame.click(GLFW.GLFW_MOUSE_BUTTON_MIDDLE);
        minecraft.renderFrame(0.0F);
        // Window point (1, 1) is the window's top-left corner, well away from the panel.
        minecraft.mouseMove(1.0, 1.0);
        minecraft.mouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS);
        assertEquals(InteractionState.OBSERVING, session.interactionState(), "a press off the panel returns to observing");
    }

    @Test
    void theWheelScrollsThePanelAndClicksElsewhereReachTheWorld() {
        Minecraft minecraft = TestGame.start();
        WorkbenchScreen screen = openPanel(minecraft);
        // One wheel step over the slider row at GUI (90, 24) raises the slider from 0 to 1. The
        // hotbar selection staying at 0 shows the scroll went only to the panel.
        lookAt(minecraft, screen, 90, 24);
        minecraft.scroll(1.0);
        assertEquals(1, screen.slider().getValue());
        assertEquals(0, minecraft.f_91074_.m_150109_().f_35977_, "the hotbar did not move");

        // The stone at (3, 64, 0) sits beside the workbench. After turning to it and rendering,
        // the ray misses the panel, so the left click attacks the stone, and it is the only block
        // recorded.
        BlockPos stone = TestGame.place(Block.STONE, 3, 64, 0);
        TestGame.standAndLook(0.5, 64.0, -1.5, Vec3.m_82512_(stone));
        minecraft.renderFrame(0.0F);
        TestGame.click(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertEquals(List.of(stone), minecraft.f_91072_.attackedBlocks());
    }

    @Test
    void theHudNamesTheKeysWhileThePanelIsLookedAt() {
        Minecraft minecraft = TestGame.start();
        WorkbenchScreen screen = openPanel(minecraft);
        // The lines drawn are joined with spaces before comparing. The first line sits at x 8 and
        // y 240 − 30 − 2 × 9 = 192, the same value LOWER_LEFT.y gives in InteractionRulesTest for
        // height 18.
        lookAt(minecraft, screen, 160, 120);
        var hint = minecraft.f_91062_.drawn().get(0);
        assertEquals("Left Button / Right Button: click the panel  ·  Middle Button: use the cursor",
                String.join(" ", minecraft.f_91062_.drawn().stream().map(line -> line.text()).toList()));
        assertEquals(8.0F, hint.x());
        assertEquals(240 - 30 - 2 * 9, hint.y());
    }
}
