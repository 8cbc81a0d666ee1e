/*
 * Draws a projected screen the way GuiGraphics does, with two changes. It skips gradient fills
 * that cover the whole screen. It also sends scissor requests through a nesting stack, the panel
 * transform and the texture layout before applying them. Tooltip bounds recorded during drawing
 * are kept for callers to read afterwards.
 */
package io.github.alvano.tetraimmersion.client.projection;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;

/** Direct Tetra screen graphics that translate panel-local scissors into the captured full-screen texture. */
public final class ProjectionGuiGraphics extends GuiGraphics {
    private final Screen screen;
    private final GuiBounds baseCaptureBounds;
    private final PanelTransform panelTransform;
    private final ProjectionTextureLayout textureLayout;
    private final ProjectionScissorStack projectedScissors = new ProjectionScissorStack();
    private final List<GuiBounds> tooltipBounds = new ArrayList<>();

    public ProjectionGuiGraphics(
            Minecraft minecraft, MultiBufferSource.BufferSource buffer, Screen screen, GuiBounds captureBounds) {
        this(minecraft, buffer, screen, captureBounds, PanelTransform.identity(),
                ProjectionTextureLayout.create(captureBounds, 1.0D, 1.0D));
    }

    public ProjectionGuiGraphics(
            Minecraft minecraft,
            MultiBufferSource.BufferSource buffer,
            Screen screen,
            GuiBounds captureBounds,
            PanelTransform panelTransform,
            ProjectionTextureLayout textureLayout) {
        super(minecraft, buffer);
        this.screen = screen;
        this.baseCaptureBounds = captureBounds;
        this.panelTransform = panelTransform;
        this.textureLayout = textureLayout;
    }

    @Override
    public void m_280024_(int startX, int startY, int endX, int endY, int topColor, int bottomColor) {
        if (!isFullScreenGradient(startX, startY, endX, endY)) {
            super.m_280024_(startX, startY, endX, endY, topColor, bottomColor);
        }
    }

    @Override
    public void m_280120_(int startX, int startY, int endX, int endY, int z, int topColor, int bottomColor) {
        if (!isFullScreenGradient(startX, startY, endX, endY)) {
            super.m_280120_(startX, startY, endX, endY, z, topColor, bottomColor);
        }
    }

    private boolean isFullScreenGradient(int startX, int startY, int endX, int endY) {
        // A gradient counts as full-screen when it starts at or before the origin and reaches at
        // least the screen's f_96543_ by f_96544_ extent.
        return startX <= 0 && startY <= 0 && endX >= screen.f_96543_ && endY >= screen.f_96544_;
    }

    /**
     * The pushed region is first clipped to its parent, then applied.
     */
    public void m_280588_(int left, int top, int right, int bottom) {
        applyProjectedScissor(projectedScissors.push(left, top, right, bottom));
    }

    /**
     * Applies the region now on top, or disables scissoring when none is left. Popping an empty
     * stack throws.
     */
    public void m_280618_() {
        applyProjectedScissor(projectedScissors.pop());
    }

    private void applyProjectedScissor(ProjectionScissorStack.Region sourceBounds) {
        // m_280262_ runs before every scissor change, including the one that disables it.
        m_280262_();
        if (sourceBounds == null) {
            RenderSystem.disableScissor();
            return;
        }
        // An empty region gets a zero-size scissor, so nothing is drawn. Disabling would draw
        // everything instead, and asGuiBounds would be empty, making orElseThrow throw.
        if (sourceBounds.isEmpty()) {
            RenderSystem.enableScissor(0, 0, 0, 0);
            return;
        }
        GuiBounds transformed = panelTransform.apply(sourceBounds.asGuiBounds().orElseThrow());
        ProjectionTextureLayout.ScissorBox scissor = textureLayout.scissor(transformed);
        // The layout's box is given by its bottom edge rather than its top.
        RenderSystem.enableScissor(scissor.left(), scissor.bottom(), scissor.width(), scissor.height());
    }

    public void recordTooltipBounds(GuiBounds bounds) {
        tooltipBounds.add(bounds);
    }

    public GuiBounds baseCaptureBounds() {
        return baseCaptureBounds;
    }

    public PanelTransform panelTransform() {
        return panelTransform;
    }

    public List<GuiBounds> tooltipBounds() {
        // Callers receive a copy, so they cannot change the recorded list.
        return List.copyOf(tooltipBounds);
    }
}
