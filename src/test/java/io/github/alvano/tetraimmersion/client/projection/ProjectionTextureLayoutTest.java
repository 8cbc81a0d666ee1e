/*
 * Checks ProjectionTextureLayout's texture size from a capture rectangle, GUI scale and resolution
 * factor, its clamped and vertically flipped UVs and its pixel scissor boxes. The last case checks
 * how ProjectionGuiGraphics nests scissors and what it passes to RenderSystem.
 */
package io.github.alvano.tetraimmersion.client.projection;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mojang.blaze3d.systems.RenderSystem;

import io.github.alvano.tetraimmersion.TestGame;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.renderer.MultiBufferSource;

import org.junit.jupiter.api.Test;

import com.mojang.blaze3d.vertex.BufferBuilder;

class ProjectionTextureLayoutTest {
    /**
     * The growToInclude case shows the fields are left, top, width, height: the right edge is 21 +
     * 384 = 405.
     */
    private static final GuiBounds CAPTURE = new GuiBounds(21, 0, 384, 240);

    @Test
    void theTextureIsSizedByGuiScaleAndResolutionAndMapsFlippedUv() {
        ProjectionTextureLayout layout = ProjectionTextureLayout.create(CAPTURE, 2.0, 0.75);
        // 384 × 2.0 × 0.75 = 576 pixels; 240 gives 360.
        assertEquals(576, layout.pixelWidth());
        assertEquals(360, layout.pixelHeight());
        // 213 is 21 + 192, the capture's middle, so u is 0.5; v is flipped, so the top row y 0 is
        // v 1, and x -50 clamps to u 0.
        assertEquals(0.5F, layout.u(213.0));
        assertEquals(1.0F, layout.v(0.0));
        assertEquals(0.0F, layout.u(-50.0));
        // The right edge stays at 405, so the width grows to 405; the added box already lies
        // within the covered rows.
        assertEquals(new GuiBounds(0, 0, 405, 240), layout.growToInclude(new GuiBounds(0, 10, 5, 5)).bounds());
    }

    @Test
    void scissorsRoundOutwardFromTheLowerLeftAndEmptyWithoutOverlap() {
        ProjectionTextureLayout layout = ProjectionTextureLayout.create(new GuiBounds(0, 0, 100, 50), 1.5, 1.0);
        // At scale 1.5, x 10..21 becomes pixels 15..31.5, rounded out to width 17; y 10..21 in a
        // 75-pixel-high texture becomes 43.5..60 from the bottom, rounded out to 43 with height
        // 17.
        assertEquals(new ProjectionTextureLayout.ScissorBox(15, 43, 17, 17), layout.scissor(new GuiBounds(10, 10, 11, 11)));
        assertEquals(ProjectionTextureLayout.ScissorBox.empty(), layout.scissor(new GuiBounds(200, 0, 5, 5)));
    }

    @Test
    void nestedPanelScissorsClipToTheirParentAndRestoreIt() {
        Minecraft minecraft = TestGame.start();
        ProjectionTextureLayout layout = ProjectionTextureLayout.create(CAPTURE, 2.0, 1.0);
        ProjectionGuiGraphics graphics = new ProjectionGuiGraphics(minecraft, MultiBufferSource.m_109898_(new BufferBuilder(64)),
                new PauseScreen(), CAPTURE, PanelTransform.identity(), layout);

        // At scale 2 the texture is 480 high: x 21..121 becomes 0..200 and y 0..100 becomes rows
        // 280..480 from the bottom.
        graphics.m_280588_(21, 0, 121, 100);
        assertArrayEquals(new int[] {0, 280, 200, 200}, RenderSystem.scissor());
        // This box shares no x with its parent's, so their intersection is empty and all four
        // values are zero.
        graphics.m_280588_(200, 10, 300, 20);
        assertArrayEquals(new int[] {0, 0, 0, 0}, RenderSystem.scissor());
        // Each pop restores the box below it; popping the last leaves no scissor at all.
        graphics.m_280618_();
        assertArrayEquals(new int[] {0, 280, 200, 200}, RenderSystem.scissor());
        graphics.m_280618_();
        assertNull(RenderSystem.scissor());
    }
}
