package io.github.alvano.tetraimmersion.client.projection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferUploader;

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
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import se.mickelus.tetra.blocks.workbench.gui.WorkbenchScreen;
import se.mickelus.tetra.items.modular.impl.holo.gui.HoloGui;
import standin.fml.ModLauncher;

class TooltipAndJeiTest {
    private static final GuiBounds CAPTURE = new GuiBounds(21, 0, 384, 240);

    private static WorkbenchScreen openPanel() {
        TestGame.useWorkbench();
        return (WorkbenchScreen) ProjectionManager.activeSession().orElseThrow().controller();
    }

    private static boolean jeiDrew() {
        return BufferUploader.draws().stream().flatMap(draw -> draw.buffer().vertices().stream())
                .anyMatch(vertex -> vertex.alpha() == GuiEventHandler.OVERLAY_COLOR >>> 24 && vertex.red() == 0x30 && vertex.blue() == 0x50);
    }

    @Test
    void aTooltipNearThePanelsEdgeEndsInsideTheCapture() {
        Minecraft minecraft = TestGame.start();
        minecraft.f_91074_.m_150109_().setItem(8, new ItemStack(new Item(1,
                "Honed double-edged greatsword of the deep\nBlade: forged steel, hammered twice\nHilt: wrapped leather")));
        TestGame.configure("projectionRefreshMode", "\"UNLIMITED\"");
        WorkbenchScreen screen = openPanel();
        List<int[]> tooltips = new ArrayList<>();
        Consumer<RenderTooltipEvent.Color> record = event -> tooltips.add(new int[] {event.getX(), event.getY(),
                event.getComponents().stream().mapToInt(line -> line.m_142069_(event.getFont())).max().orElse(0),
                event.getComponents().stream().mapToInt(line -> line.m_142103_()).sum() - 2});
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, RenderTooltipEvent.Color.class, record);
        try {
            TestGame.lookAtGui(screen.getGuiLeft() + 232, screen.getGuiTop() + 230);
            minecraft.renderFrame(0.0F);
            minecraft.renderFrame(0.0F);
        } finally {
            MinecraftForge.EVENT_BUS.unregister(record);
        }
        int[] tooltip = tooltips.get(tooltips.size() - 1);
        assertTrue(tooltip[0] >= CAPTURE.left() + 8 && tooltip[0] + tooltip[2] <= CAPTURE.right() - 8, "x " + tooltip[0]);
        assertTrue(tooltip[1] >= CAPTURE.top() + 8 && tooltip[1] + tooltip[3] <= CAPTURE.bottom() - 8, "y " + tooltip[1]);
    }

    @Test
    void jeiLeavesForwardedInputAlone() {
        Minecraft minecraft = TestGame.start();
        JustEnoughItems jei = ModLauncher.installJei();
        try {
            WorkbenchScreen screen = openPanel();
            assertFalse(jeiDrew(), "JEI draws nothing into the panel");
            TestGame.lookAtGui(screen.getGuiLeft() + 304, screen.getGuiTop() + 16);
            minecraft.renderFrame(0.0F);
            TestGame.click(GLFW.GLFW_MOUSE_BUTTON_LEFT);
            assertInstanceOf(HoloGui.class, ProjectionManager.activeSession().orElseThrow().controller(),
                    "the click on the holosphere button under JEI's overlay reached the Tetra screen");

            minecraft = TestGame.start();
            minecraft.m_91152_(new PauseScreen());
            minecraft.renderFrame(0.0F);
            assertTrue(jeiDrew(), "JEI draws over other screens as before");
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
        assertEquals(new ProjectionTooltipLayout.TooltipPosition(29, 8),
                ProjectionTooltipLayout.fitPosition(427, 240, CAPTURE, identity, 100, 30, 0, 0));
        assertEquals(new ProjectionTooltipLayout.TooltipPosition(297, 202),
                ProjectionTooltipLayout.fitPosition(427, 240, CAPTURE, identity, 100, 30, 400, 230));
        assertEquals(new ProjectionTooltipLayout.TooltipPosition(29, 8),
                ProjectionTooltipLayout.fitPosition(427, 240, CAPTURE, identity, 400, 30, 100, 0), "wider than the capture: kept over it");
        PanelTransform half = new PanelTransform(0.5, 100.0, 0.0);
        assertEquals(new ProjectionTooltipLayout.TooltipPosition(8, 8),
                ProjectionTooltipLayout.fitPosition(427, 240, new GuiBounds(90, -10, 200, 200), half, 50, 20, -40, -40),
                "the capture's source rectangle is clamped to the screen");

        assertEquals(new ProjectionTooltipLayout.TooltipAnchor(112, 40), ProjectionTooltipLayout.adjustedAnchor(427, 240, CAPTURE, identity,
                100, 30, new ProjectionTooltipLayout.TooltipAnchor(100, 40), new ProjectionTooltipLayout.TooltipPosition(17, 28)));
        assertEquals(368, ProjectionTooltipLayout.maxSourceWidth(427, 384, 1.0));
        assertEquals(403, ProjectionTooltipLayout.maxSourceWidth(427, 384, 0.5), "never wider than the screen allows");
    }
}
