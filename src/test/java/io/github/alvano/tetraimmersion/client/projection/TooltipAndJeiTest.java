/*
 * Checks tooltips drawn for the projected workbench panel and how the JEI overlay behaves around
 * it. The hover helper listens on the Forge bus for the tooltip colour event, to record each
 * tooltip's position and size, and for the after-particles stage, to keep the world draws, while
 * frames render with the player looking at a GUI point. The JEI case installs JEI and checks that
 * it leaves forwarded panel input alone yet keeps its overlay on other screens. The last case runs
 * ProjectionTooltipLayout's fitting directly, with no game running.
 */
package io.github.alvano.tetraimmersion.client.projection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import io.github.alvano.tetraimmersion.TestGame;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import mezz.jei.forge.JustEnoughItems;
import mezz.jei.gui.events.GuiEventHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import se.mickelus.tetra.blocks.workbench.gui.WorkbenchScreen;
import se.mickelus.tetra.items.modular.impl.holo.gui.HoloGui;
import standin.fml.ModLauncher;

class TooltipAndJeiTest {
    /**
     * Left 21 is where a 384-wide capture centred in the 427-wide window starts: (427 - 384) / 2,
     * rounded down.
     */
    private static final GuiBounds CAPTURE = new GuiBounds(21, 0, 384, 240);

    /**
     * Uses the workbench and returns the screen the active projection session drives; throws if no
     * session started.
     */
    private static WorkbenchScreen openPanel() {
        TestGame.useWorkbench();
        return (WorkbenchScreen) ProjectionManager.activeSession().orElseThrow().controller();
    }

    /** Looks at the panel's last hotbar slot for two frames: the last tooltip drawn (x, y, width, height); keeps the second frame's world draws. */
    private static int[] hoverLastHotbarSlot(WorkbenchScreen screen, List<BufferUploader.Draw> worldDraws) {
        Minecraft minecraft = Minecraft.m_91087_();
        List<int[]> tooltips = new ArrayList<>();
        // Width is the widest line in the event's font; height is the sum of the line heights less
        // 2.
        Consumer<RenderTooltipEvent.Color> record = event -> tooltips.add(new int[] {event.getX(), event.getY(),
                event.getComponents().stream().mapToInt(line -> line.m_142069_(event.getFont())).max().orElse(0),
                event.getComponents().stream().mapToInt(line -> line.m_142103_()).sum() - 2});
        Consumer<RenderLevelStageEvent> drawn = event -> {
            if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES) worldDraws.addAll(BufferUploader.draws());
        };
        // LOWEST priority runs after the other listeners, so the recorded values include their
        // changes.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, RenderTooltipEvent.Color.class, record);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, RenderLevelStageEvent.class, drawn);
        try {
            TestGame.lookAtGui(screen.getGuiLeft() + 232, screen.getGuiTop() + 230);
            minecraft.renderFrame(0.0F);
            // The listener appends at each after-particles stage, so clearing here drops the first
            // frame's draws.
            worldDraws.clear();
            minecraft.renderFrame(0.0F);
        } finally {
            MinecraftForge.EVENT_BUS.unregister(record);
            MinecraftForge.EVENT_BUS.unregister(drawn);
        }
        // Throws if no tooltip was recorded, because index -1 is out of range.
        return tooltips.get(tooltips.size() - 1);
    }

    /**
     * A vertex with the overlay colour's alpha byte, red 0x30 and blue 0x50 in any uploaded draw
     * is taken as a sign that JEI's overlay was drawn.
     */
    private static boolean jeiDrew() {
        return BufferUploader.draws().stream().flatMap(draw -> draw.buffer().vertices().stream())
                .anyMatch(vertex -> vertex.alpha() == GuiEventHandler.OVERLAY_COLOR >>> 24 && vertex.red() == 0x30 && vertex.blue() == 0x50);
    }

    @Test
    void aTooltipNearThePanelsEdgeEndsInsideTheCapture() {
        Minecraft minecraft = TestGame.start();
        // A three-line name gives a wide, multi-line tooltip on slot 8, the last hotbar slot.
        minecraft.f_91074_.m_150109_().setItem(8, new ItemStack(new Item(1,
                "Honed double-edged greatsword of the deep\nBlade: forged steel, hammered twice\nHilt: wrapped leather")));
        // UNLIMITED so the limiter does not skip the panel redraw on either rendered frame.
        TestGame.configure("projectionRefreshMode", "\"UNLIMITED\"");
        int[] tooltip = hoverLastHotbarSlot(openPanel(), new ArrayList<>());
        // Both axes must keep an 8 pixel margin inside the capture.
        assertTrue(tooltip[0] >= CAPTURE.left() + 8 && tooltip[0] + tooltip[2] <= CAPTURE.right() - 8, "x " + tooltip[0]);
        assertTrue(tooltip[1] >= CAPTURE.top() + 8 && tooltip[1] + tooltip[3] <= CAPTURE.bottom() - 8, "y " + tooltip[1]);
    }

    @Test
    void inALargerWindowATallTooltipGrowsTheTextureGetsItsOwnBackplateAndWrapsToThePanel() {
        Minecraft minecraft = TestGame.start();
        // A 90-character first line and 40 more lines make the tooltip wider and taller than the
        // capture.
        minecraft.f_91074_.m_150109_().setItem(8, new ItemStack(new Item(1, "x".repeat(90) + "\nline".repeat(40))));
        TestGame.configure("projectionRefreshMode", "\"UNLIMITED\"");
        // The finally block restores the default 854x480 size so later tests are not affected.
        minecraft.resizeWindow(1920, 1080);
        try {
            List<BufferUploader.Draw> world = new ArrayList<>();
            int[] tooltip = hoverLastHotbarSlot(openPanel(), world);
            // The capture is the 320x240 screen with 32 pixels around it, 384 wide; Forge's own wrap here is the mouse's x less 20, over 500.
            assertTrue(tooltip[2] <= 384 - 16 && tooltip[2] > 384 - 16 - 6, "the long line is wrapped to the panel's width: " + tooltip[2]);

            // Draws are told apart by vertex format: one format for the coloured backplates,
            // another for the textured quads.
            List<BufferUploader.Draw> plates = world.stream().filter(draw -> draw.buffer().format() == DefaultVertexFormat.f_85815_).toList();
            List<BufferUploader.Draw> textures = world.stream().filter(draw -> draw.buffer().format() == DefaultVertexFormat.f_85819_).toList();
            var panel = textures.get(0).buffer().vertices();
            // Vertices 0 and 2 of the panel quad span its v range; less than 0.9 means the panel
            // shows only part of a taller texture.
            assertTrue(Math.abs(panel.get(2).v() - panel.get(0).v()) < 0.9, "the texture grew beyond the capture");
            assertEquals(2, plates.size(), "the panel's backplate and one for the tooltip outside it");
            // A plate vertex more than 0.1 below the panel's first vertex shows that the tooltip's
            // plate reaches below the panel.
            assertTrue(plates.get(1).buffer().vertices().stream().anyMatch(vertex -> vertex.givenY() < panel.get(0).givenY() - 0.1),
                    "the tooltip's backplate reaches below the panel");
            assertEquals(3, textures.size(), "the panel and the tooltip's parts above and below it");
        } finally {
            minecraft.resizeWindow(854, 480);
        }
    }

    @Test
    void jeiLeavesForwardedInputAlone() {
        Minecraft minecraft = TestGame.start();
        // The finally block uninstalls JEI so later tests run without it.
        JustEnoughItems jei = ModLauncher.installJei();
        try {
            WorkbenchScreen screen = openPanel();
            assertFalse(jeiDrew(), "JEI draws nothing into the panel");
            // Aims at the holosphere button, which lies under the area of JEI's overlay.
            TestGame.lookAtGui(screen.getGuiLeft() + 304, screen.getGuiTop() + 16);
            minecraft.renderFrame(0.0F);
            // The click is forwarded to the panel; the session's controller turning into HoloGui
            // shows that the Tetra screen handled it.
            TestGame.click(GLFW.GLFW_MOUSE_BUTTON_LEFT);
            assertInstanceOf(HoloGui.class, ProjectionManager.activeSession().orElseThrow().controller(),
                    "the click on the holosphere button under JEI's overlay reached the Tetra screen");

            // A fresh start followed by a pause screen checks JEI with no panel involved.
            minecraft = TestGame.start();
            minecraft.m_91152_(new PauseScreen());
            minecraft.renderFrame(0.0F);
            assertTrue(jeiDrew(), "JEI draws over other screens as before");
            // Near the bottom-right of the 854x480 window, on JEI's overlay; the click there lets
            // the typed a reach its search text.
            minecraft.mouseMove(850.0, 470.0);
            minecraft.mouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS);
            minecraft.charTyped('a');
            assertEquals("a", jei.inputHandler().searchText(), "JEI takes input aimed at its overlay elsewhere");
        } finally {
            jei.uninstall();
        }
    }

    @Test
    void tooltipsAreFittedIntoTheVisibleCaptureWithAMargin() {
        PanelTransform identity = PanelTransform.identity();
        // Anchor 0,0 with a 100x30 tooltip is pushed to the capture's left 21 plus the 8 margin,
        // and to top 8.
        assertEquals(new ProjectionTooltipLayout.TooltipPosition(29, 8),
                ProjectionTooltipLayout.fitPosition(427, 240, CAPTURE, identity, 100, 30, 0, 0));
        // At anchor 400,230 the tooltip is pulled back so its right is 405 - 8 = 397 and its
        // bottom 240 - 8 = 232, giving 297 and 202.
        assertEquals(new ProjectionTooltipLayout.TooltipPosition(297, 202),
                ProjectionTooltipLayout.fitPosition(427, 240, CAPTURE, identity, 100, 30, 400, 230));
        // A 400-wide tooltip cannot fit in 384 - 16, so it starts at the left margin, 29.
        assertEquals(new ProjectionTooltipLayout.TooltipPosition(29, 8),
                ProjectionTooltipLayout.fitPosition(427, 240, CAPTURE, identity, 400, 30, 100, 0), "wider than the capture: kept over it");
        PanelTransform half = new PanelTransform(0.5, 100.0, 0.0);
        assertEquals(new ProjectionTooltipLayout.TooltipPosition(8, 8),
                ProjectionTooltipLayout.fitPosition(427, 240, new GuiBounds(90, -10, 200, 200), half, 50, 20, -40, -40),
                "the capture's source rectangle is clamped to the screen");

        // The fitted x 17 lies 12 left of the margin 29, and the anchor x moves by those 12, from
        // 100 to 112; y 28 already fits, so 40 stays.
        assertEquals(new ProjectionTooltipLayout.TooltipAnchor(112, 40), ProjectionTooltipLayout.adjustedAnchor(427, 240, CAPTURE, identity,
                100, 30, new ProjectionTooltipLayout.TooltipAnchor(100, 40), new ProjectionTooltipLayout.TooltipPosition(17, 28)));
        // 368 is the 384 capture less two 8 pixel margins.
        assertEquals(368, ProjectionTooltipLayout.maxSourceWidth(427, 384, 1.0));
        assertEquals(403, ProjectionTooltipLayout.maxSourceWidth(427, 384, 0.5), "never wider than the screen allows");
    }
}
