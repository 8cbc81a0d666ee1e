/*
 * Draws a captured GUI texture onto a world-space panel at the after-particles stage of level
 * rendering. It first draws a dark, padded backplate with a light border, then the texture quad,
 * plus extra pieces for tooltips that reach past the capture area. The public overloads differ
 * only in the bounds and opacity they hand to renderInternal. PanelRectangle turns GUI-pixel
 * rectangles into panel offsets, WorldPanelPose.point turns those into world points, and the
 * vertex helpers make them camera-relative. The two static buffers are shared by every call, so
 * calls must not overlap.
 */
package io.github.alvano.tetraimmersion.client.projection;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import io.github.alvano.tetraimmersion.client.config.ClientConfig;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

public final class WorldProjectionRenderer {
    /**
     * Builders are reused for every draw instead of being allocated per frame.
     */
    private static final BufferBuilder COLOR_BUFFER = new BufferBuilder(512);
    private static final BufferBuilder TEXTURE_BUFFER = new BufferBuilder(256);
    /**
     * Offsets along the panel normal, which faces the viewer: the backplate sits farthest back,
     * the border just in front of it, and the texture on the panel plane, so the layers stack back
     * to front.
     */
    private static final double BACKPLATE_OFFSET = -0.003;
    private static final double BORDER_OFFSET = -0.0015;
    private static final double TEXTURE_OFFSET = 0.0;
    /**
     * Given in GUI pixels and converted to world units on each call using the pose-to-capture
     * scale.
     */
    private static final double BACKPLATE_PADDING_PIXELS = 16.0;
    private static final double BORDER_PIXELS = 1.25;

    private WorldProjectionRenderer() {
    }

    public static void render(
            RenderLevelStageEvent event,
            ProjectedScreenTarget target,
            WorldPanelPose pose,
            GuiBounds contentBounds,
            float opacity
    ) {
        // The backplate hugs contentBounds while the texture still covers the target's whole
        // capture area.
        renderInternal(event, target, pose, contentBounds, target.captureBounds(), opacity);
    }

    public static void render(
            RenderLevelStageEvent event,
            ProjectedScreenTarget target,
            WorldPanelPose pose,
            GuiBounds contentBounds,
            GuiBounds captureBounds,
            float opacity
    ) {
        renderInternal(event, target, pose, contentBounds, captureBounds, opacity);
    }

    public static void render(RenderLevelStageEvent event, ProjectedScreenTarget target, WorldPanelPose pose) {
        // The backplate hugs the whole capture area at full opacity.
        renderInternal(event, target, pose, target.captureBounds(), target.captureBounds(), 1.0f);
    }

    public static Optional<PanelViewSnapshot> renderAndCapture(
            RenderLevelStageEvent event,
            ProjectedScreenTarget target,
            WorldPanelPose pose,
            GuiBounds contentBounds,
            float opacity
    ) {
        // The snapshot is taken before drawing and is returned even when renderInternal draws
        // nothing.
        Optional<PanelViewSnapshot> snapshot = captureView(event);
        renderInternal(event, target, pose, contentBounds, target.captureBounds(), opacity);
        return snapshot;
    }

    public static Optional<PanelViewSnapshot> captureView(RenderLevelStageEvent event) {
        // The snapshot gets the window's GUI-scaled width and height.
        Minecraft minecraft = Minecraft.m_91087_();
        return PanelViewSnapshot.capture(
                event,
                minecraft.m_91268_().m_85445_(),
                minecraft.m_91268_().m_85446_()
        );
    }

    private static void renderInternal(
            RenderLevelStageEvent event,
            ProjectedScreenTarget target,
            WorldPanelPose pose,
            GuiBounds contentBounds,
            GuiBounds capture,
            float requestedOpacity
    ) {
        // Every stage of the event arrives here, and only AFTER_PARTICLES draws, so the other
        // stages are ignored.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES
                || target == null
                || !target.isReady()
                || pose == null) {
            return;
        }

        // Opacity is clamped to 0..1, and a value at or below 0.001 skips all drawing and GL state
        // changes.
        float opacity = Mth.m_14036_(requestedOpacity, 0.0f, 1.0f);
        if (opacity <= 0.001f) {
            return;
        }
        PanelRectangle contentRectangle = PanelRectangle.fromGuiBounds(pose, capture, contentBounds);
        // Tooltips that lie fully inside the capture area already appear in the texture; only the
        // others get their own plates and extra texture pieces.
        List<GuiBounds> tooltipPlates = target.tooltipBounds().stream()
                .filter(bounds -> !capture.contains(bounds))
                .toList();
        List<PanelRectangle> detachedTooltipBackplates = tooltipPlates.stream()
                .map(bounds -> PanelRectangle.fromGuiBounds(pose, capture, bounds))
                .toList();
        // For each such tooltip, these are the regions that remain after subtracting the capture
        // area, and they are drawn from the target texture below.
        List<GuiBounds> textureParts = tooltipPlates.stream()
                .flatMap(bounds -> bounds.subtract(capture).stream())
                .toList();

        Vec3 camera = event.getCamera().m_90583_();
        // The vertices are camera-relative, so this matrix only has to orient them.
        Matrix4f matrix = event.getPoseStack().m_85850_().m_252922_();
        // Texture slot 0 and the shader color are saved here so the finally block can restore
        // them.
        int previousTextureId = RenderSystem.getShaderTexture(0);
        float[] shaderColor = RenderSystem.getShaderColor().clone();

        RenderSystem.enableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Culling is turned off so the quads show whichever way the vertex order winds.
        RenderSystem.disableCull();
        try {
            // With GL_ALWAYS and depth writes on, the backplate draws over any world geometry in
            // front of it and stores its own depth.
            RenderSystem.depthFunc(GL11.GL_ALWAYS);
            RenderSystem.depthMask(true);
            renderBackplate(matrix, camera, pose, contentRectangle, capture, opacity, BACKPLATE_PADDING_PIXELS);

            if (!detachedTooltipBackplates.isEmpty()) {
                // Tooltip plates only write depth so the texture pass is clipped to them
                RenderSystem.colorMask(false, false, false, false);
                try {
                    for (PanelRectangle tooltipRectangle : detachedTooltipBackplates) {
                        renderBackplate(matrix, camera, pose, tooltipRectangle, capture, opacity, 0.0);
                    }
                } finally {
                    RenderSystem.colorMask(true, true, true, true);
                }
            }

            // Texture fragments now pass only where they are no farther than the stored depth, and
            // they write none themselves. Over the plates drawn above they sit closer, at offset 0
            // against negative offsets, so they pass, while elsewhere the world can still hide
            // them.
            RenderSystem.depthFunc(GL11.GL_LEQUAL);
            RenderSystem.depthMask(false);
            // The main quad spans the whole capture area with UVs for the whole capture.
            renderTexture(matrix, camera, pose, target, capture, PanelRectangle.fromGuiBounds(pose, capture, capture), TEXTURE_OFFSET, opacity);
            for (GuiBounds textureBounds : textureParts) {
                PanelRectangle textureRectangle = PanelRectangle.fromGuiBounds(pose, capture, textureBounds);
                // Each tooltip piece passes its own bounds for UVs, so it samples just that region
                // of the target texture.
                renderTexture(matrix, camera, pose, target, textureBounds, textureRectangle, TEXTURE_OFFSET, opacity);
            }
        } finally {
            // Everything is reset here even if drawing throws; blend and cull are set to fixed
            // values, not to their earlier state.
            RenderSystem.setShaderTexture(0, previousTextureId);
            RenderSystem.setShaderColor(shaderColor[0], shaderColor[1], shaderColor[2], shaderColor[3]);
            RenderSystem.colorMask(true, true, true, true);
            RenderSystem.depthMask(true);
            RenderSystem.depthFunc(GL11.GL_LEQUAL);
            RenderSystem.enableCull();
            RenderSystem.disableBlend();
        }
    }

    /**
     * Pixel-to-world scale is taken per axis. A 320-pixel-wide capture on a 1.6-wide pose gives
     * 0.005 per pixel, so 16 pixels of padding adds 0.08 on each side and the border is
     * max(0.0005, 0.005 × 1.25) = 0.00625. Tooltip plates pass zero padding.
     */
    private static void renderBackplate(
            Matrix4f matrix,
            Vec3 camera,
            WorldPanelPose pose,
            PanelRectangle contentRectangle,
            GuiBounds capture,
            float opacity,
            double paddingPixels
    ) {
        double xScale = pose.width() / capture.width();
        double yScale = pose.height() / capture.height();
        double horizontalPadding = paddingPixels * xScale;
        double verticalPadding = paddingPixels * yScale;
        double left = contentRectangle.left() - horizontalPadding;
        double right = contentRectangle.right() + horizontalPadding;
        double bottom = contentRectangle.bottom() - verticalPadding;
        double top = contentRectangle.top() + verticalPadding;
        // The floor keeps the border visible on very small or dense panels.
        double border = Math.max(0.0005, Math.min(xScale, yScale) * BORDER_PIXELS);
        // The config is read on each call, so changes show up on the next frame.
        boolean highContrast = ClientConfig.HIGH_CONTRAST.get();
        int red = highContrast ? 2 : 11;
        int green = highContrast ? 2 : 11;
        int blue = highContrast ? 2 : 11;
        int borderLevel = highContrast ? 255 : 224;
        // Backplate opacity in the config and the fade multiply together; for example 0.8 × 0.5
        // gives an alpha of 102.
        int fillAlpha = Math.round(255.0f * ClientConfig.BACKPLATE_OPACITY.get().floatValue() * opacity);
        int borderAlpha = Math.round(borderLevel * opacity);

        // The fill and four border strips share one buffer and go out in a single draw.
        RenderSystem.setShader(GameRenderer::m_172811_);
        COLOR_BUFFER.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        colorQuad(COLOR_BUFFER, matrix, camera, pose, left, right, bottom, top, BACKPLATE_OFFSET, red, green, blue, fillAlpha);
        colorQuad(COLOR_BUFFER, matrix, camera, pose, left - border, left, bottom, top, BORDER_OFFSET, borderLevel, borderLevel, borderLevel, borderAlpha);
        colorQuad(COLOR_BUFFER, matrix, camera, pose, right, right + border, bottom, top, BORDER_OFFSET, borderLevel, borderLevel, borderLevel, borderAlpha);
        // The top and bottom strips span the widened width, so they also fill the corners left
        // open by the side strips.
        colorQuad(COLOR_BUFFER, matrix, camera, pose, left - border, right + border, top, top + border, BORDER_OFFSET, borderLevel, borderLevel, borderLevel, borderAlpha);
        colorQuad(COLOR_BUFFER, matrix, camera, pose, left - border, right + border, bottom - border, bottom, BORDER_OFFSET, borderLevel, borderLevel, borderLevel, borderAlpha);
        BufferUploader.m_231202_(COLOR_BUFFER.m_231175_());
    }

    private static void renderTexture(
            Matrix4f matrix,
            Vec3 camera,
            WorldPanelPose pose,
            ProjectedScreenTarget target,
            GuiBounds capture,
            PanelRectangle contentRectangle,
            double normalOffset,
            float opacity
    ) {
        // Fading happens through the vertex alpha; the shader color is reset to white so that
        // state left by earlier draws cannot tint the texture.
        int alpha = Math.round(255.0f * opacity);
        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, target.textureId());
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

        TEXTURE_BUFFER.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        // Corners go bottom-left, bottom-right, top-right, top-left, the same order colorQuad
        // uses, and UVs come from the target for the given capture bounds.
        textureVertex(TEXTURE_BUFFER, matrix, camera, pose.point(contentRectangle.left(), contentRectangle.bottom(), normalOffset), target.leftU(capture), target.bottomV(capture), alpha);
        textureVertex(TEXTURE_BUFFER, matrix, camera, pose.point(contentRectangle.right(), contentRectangle.bottom(), normalOffset), target.rightU(capture), target.bottomV(capture), alpha);
        textureVertex(TEXTURE_BUFFER, matrix, camera, pose.point(contentRectangle.right(), contentRectangle.top(), normalOffset), target.rightU(capture), target.topV(capture), alpha);
        textureVertex(TEXTURE_BUFFER, matrix, camera, pose.point(contentRectangle.left(), contentRectangle.top(), normalOffset), target.leftU(capture), target.topV(capture), alpha);
        BufferUploader.m_231202_(TEXTURE_BUFFER.m_231175_());
    }

    private static void colorQuad(
            BufferBuilder buffer,
            Matrix4f matrix,
            Vec3 camera,
            WorldPanelPose pose,
            double left,
            double right,
            double bottom,
            double top,
            double normalOffset,
            int red,
            int green,
            int blue,
            int alpha
    ) {
        // Corners are emitted in the same order as the texture quad.
        colorVertex(buffer, matrix, camera, pose.point(left, bottom, normalOffset), red, green, blue, alpha);
        colorVertex(buffer, matrix, camera, pose.point(right, bottom, normalOffset), red, green, blue, alpha);
        colorVertex(buffer, matrix, camera, pose.point(right, top, normalOffset), red, green, blue, alpha);
        colorVertex(buffer, matrix, camera, pose.point(left, top, normalOffset), red, green, blue, alpha);
    }

    private static void colorVertex(
            BufferBuilder buffer,
            Matrix4f matrix,
            Vec3 camera,
            Vec3 point,
            int red,
            int green,
            int blue,
            int alpha
    ) {
        // Subtracting the camera before the float cast keeps vertex precision even far from the
        // world origin.
        Vec3 local = point.m_82546_(camera);
        buffer.m_252986_(matrix, (float) local.f_82479_, (float) local.f_82480_, (float) local.f_82481_)
                .m_6122_(red, green, blue, alpha)
                .m_5752_();
    }

    private static void textureVertex(
            BufferBuilder buffer,
            Matrix4f matrix,
            Vec3 camera,
            Vec3 point,
            float u,
            float v,
            int alpha
    ) {
        Vec3 local = point.m_82546_(camera);
        buffer.m_252986_(matrix, (float) local.f_82479_, (float) local.f_82480_, (float) local.f_82481_)
                .m_7421_(u, v)
                .m_6122_(255, 255, 255, alpha)
                .m_5752_();
    }

    /**
     * Offsets from the panel center in world units along right and up, with up positive.
     */
    private record PanelRectangle(double left, double right, double bottom, double top) {
        private static PanelRectangle fromGuiBounds(
                WorldPanelPose pose,
                GuiBounds capture,
                GuiBounds bounds
        ) {
            // The casts avoid integer division, and the results are fractions of the capture area.
            double normalizedLeft = (double) (bounds.left() - capture.left()) / capture.width();
            double normalizedRight = (double) (bounds.left() + bounds.width() - capture.left()) / capture.width();
            double normalizedTop = (double) (bounds.top() - capture.top()) / capture.height();
            double normalizedBottom = (double) (bounds.top() + bounds.height() - capture.top()) / capture.height();
            // GUI y grows downward, so the vertical axis is flipped. For a capture at top 0 with
            // height 100, bounds at top 0 with height 50, and a pose height of 1, top = (0.5 - 0)
            // × 1 = 0.5 and bottom = (0.5 - 0.5) × 1 = 0.
            return new PanelRectangle(
                    (normalizedLeft - 0.5) * pose.width(),
                    (normalizedRight - 0.5) * pose.width(),
                    (0.5 - normalizedBottom) * pose.height(),
                    (0.5 - normalizedTop) * pose.height()
            );
        }
    }
}
