/*
 * Renders a Screen into an offscreen texture covering a chosen region of the GUI, so the texture
 * can be shown on a projected panel. Each `render` call recomputes the GUI size, scale and capture
 * region, and rebuilds the texture layout when any of them change. It then draws in up to three
 * passes, growing the texture when tooltips spill outside it. After a run of frames where the
 * larger texture is not needed, it shrinks back to the capture region. The accessors report the
 * texture's id, size and UV coordinates from the current layout.
 */
package io.github.alvano.tetraimmersion.client.projection;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.logging.LogUtils;

import io.github.alvano.tetraimmersion.client.config.ClientConfig;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraftforge.client.ForgeHooksClient;

import org.joml.Matrix4f;
import org.slf4j.Logger;

/**
 * Owns the offscreen render target for one captured screen.
 */
public final class ProjectedScreenTarget implements AutoCloseable {
    /**
     * Size in bytes of the private vertex buffer. GUI draws go into this buffer instead of the
     * shared one.
     */
    private static final int GUI_BUFFER_CAPACITY = 786_432;
    /**
     * Extra GUI units added around a tooltip overflow when the texture grows on the first retry.
     */
    private static final int TOOLTIP_GROWTH_PADDING = 2;
    private static final int MAX_RENDER_PASSES = 3;
    /**
     * Number of consecutive successful frames that may use the smaller capture-only texture before
     * a shrink is scheduled.
     */
    private static final int COMPACT_AFTER_RENDERED_FRAMES = 30;
    private static final Logger LOGGER = LogUtils.getLogger();

    private final MultiBufferSource.BufferSource bufferSource =
            MultiBufferSource.m_109898_(new BufferBuilder(GUI_BUFFER_CAPACITY));

    private TextureTarget target;
    private ProjectionTextureLayout textureLayout;
    /**
     * The defaults are a 1x1 region at scale 1, so accessors answer something sensible before the
     * first render.
     */
    private GuiBounds captureBounds = new GuiBounds(0, 0, 1, 1);
    private List<GuiBounds> tooltipBounds = List.of();
    private int guiWidth = 1;
    private int guiHeight = 1;
    private double guiScale = 1.0;
    private double resolutionScale = 1.0;
    private int compactEligibleFrames;
    private boolean shrinkPending;
    private boolean ready;
    private boolean failureLogged;
    private Throwable lastFailure;

    /** Renders the screen's full-window composition. */
    public boolean render(final Screen screen, final int mouseX, final int mouseY, final float partialTick) {
        final Minecraft minecraft = Minecraft.m_91087_();
        return this.render(
                screen,
                new GuiBounds(
                        0,
                        0,
                        Math.max(1, minecraft.m_91268_().m_85445_()),
                        Math.max(1, minecraft.m_91268_().m_85446_())),
                PanelTransform.identity(),
                mouseX,
                mouseY,
                partialTick);
    }

    /** Renders only the supplied logical GUI region into the retained screen texture. */
    public boolean render(final Screen screen, final GuiBounds requestedCaptureBounds,
            final int mouseX, final int mouseY, final float partialTick) {
        return this.render(
                screen,
                requestedCaptureBounds,
                PanelTransform.identity(),
                mouseX,
                mouseY,
                partialTick);
    }

    /**
     * Main entry point; it must run on the render thread. It returns true only when a pass renders
     * with every tooltip inside the texture. A false result leaves `isReady` false and the cause
     * in `lastFailure`.
     */
    public boolean render(final Screen screen, final GuiBounds requestedCaptureBounds,
            final PanelTransform panelTransform, final int mouseX, final int mouseY,
            final float partialTick) {
        if (screen == null) {
            throw new IllegalArgumentException("Projected screen cannot be null");
        }
        if (panelTransform == null) {
            throw new IllegalArgumentException("Panel transform cannot be null");
        }
        RenderSystem.assertOnRenderThread();
        final Minecraft minecraft = Minecraft.m_91087_();
        final int nextGuiWidth = Math.max(1, minecraft.m_91268_().m_85445_());
        final int nextGuiHeight = Math.max(1, minecraft.m_91268_().m_85446_());
        // Window GUI scale, clamped to at least 1.
        final double nextGuiScale = Math.max(1.0, minecraft.m_91268_().m_85449_());
        final double nextResolutionScale = ClientConfig.PROJECTION_RESOLUTION_SCALE.get();
        // The transformed capture region is clamped to the screen, so the texture layout always
        // covers at least one GUI unit on each side.
        final GuiBounds nextCaptureBounds = clamp(
                panelTransform.apply(requestedCaptureBounds),
                nextGuiWidth,
                nextGuiHeight);
        // Any change to the window size, GUI scale, configured resolution scale or capture region
        // forces a new layout. A grown tooltip texture is discarded in that case too.
        final boolean layoutChanged = this.textureLayout == null
                || this.guiWidth != nextGuiWidth
                || this.guiHeight != nextGuiHeight
                || Double.compare(this.guiScale, nextGuiScale) != 0
                || Double.compare(this.resolutionScale, nextResolutionScale) != 0
                || !this.captureBounds.equals(nextCaptureBounds);
        this.guiWidth = nextGuiWidth;
        this.guiHeight = nextGuiHeight;
        this.guiScale = nextGuiScale;
        this.resolutionScale = nextResolutionScale;
        this.captureBounds = nextCaptureBounds;
        if (layoutChanged) {
            this.useTextureBounds(this.captureBounds);
            this.compactEligibleFrames = 0;
            this.shrinkPending = false;
        } else if (this.shrinkPending && !this.textureLayout.bounds().equals(this.captureBounds)) {
            this.useTextureBounds(this.captureBounds);
            this.compactEligibleFrames = 0;
            this.shrinkPending = false;
        }
        // Ready is cleared up front, so an early return or exception never leaves the previous
        // frame reported as valid.
        this.ready = false;
        this.tooltipBounds = List.of();

        final GuiBounds screenBounds = new GuiBounds(0, 0, this.guiWidth, this.guiHeight);
        for (int pass = 0; pass < MAX_RENDER_PASSES; pass++) {
            final Optional<List<GuiBounds>> rendered = this.renderPass(
                    minecraft, screen, panelTransform, mouseX, mouseY, partialTick, screenBounds);
            if (rendered.isEmpty()) {
                return false;
            }
            final List<GuiBounds> renderedTooltips = rendered.orElseThrow();
            final GuiBounds requiredBounds = requiredTextureBounds(
                    this.captureBounds, renderedTooltips, screenBounds);
            if (this.textureLayout.bounds().contains(requiredBounds)) {
                this.tooltipBounds = renderedTooltips;
                this.updateCompactionState(requiredBounds);
                this.ready = true;
                this.lastFailure = null;
                this.failureLogged = false;
                return true;
            }
            // The first retry grows the texture by the padded tooltip overflow. The second retry
            // uses the full screen. With three passes the last pass always renders at full screen,
            // and failing even there is an error.
            final GuiBounds nextTextureBounds = pass + 1 >= 2
                    ? screenBounds
                    : this.textureLayout.bounds().union(requiredBounds.padded(
                            TOOLTIP_GROWTH_PADDING, this.guiWidth, this.guiHeight));
            this.useTextureBounds(clamp(nextTextureBounds, this.guiWidth, this.guiHeight));
            this.compactEligibleFrames = 0;
            this.shrinkPending = false;
        }
        this.recordFailure(new IllegalStateException(
                "Projected tooltip bounds remained outside a full-screen texture target"));
        return false;
    }

    private Optional<List<GuiBounds>> renderPass(final Minecraft minecraft, final Screen screen,
            final PanelTransform panelTransform, final int mouseX, final int mouseY,
            final float partialTick, final GuiBounds screenBounds) {
        // Scissor and write masks left by earlier rendering could block or clip the clear and the
        // draw, so they are reset before and after.
        normalizeFramebufferWriteState();
        // Allocates or resizes the GPU target to the layout's pixel size before it is used.
        this.ensureTarget(this.textureLayout.pixelWidth(), this.textureLayout.pixelHeight());
        final RenderTarget mainTarget = minecraft.m_91385_();
        final ProjectionGuiGraphics graphics = new ProjectionGuiGraphics(
                minecraft, this.bufferSource, screen, this.captureBounds, panelTransform, this.textureLayout);
        ProjectionTooltipLayout.begin(graphics);
        final Matrix4f previousProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
        Throwable failure = null;
        List<GuiBounds> renderedTooltips = List.of();
        try {
            this.target.m_83931_(0.0F, 0.0F, 0.0F, 0.0F);
            this.target.m_83954_(Minecraft.f_91002_);
            this.target.m_83947_(true);

            final GuiBounds textureBounds = this.textureLayout.bounds();
            // An orthographic projection over just the texture bounds maps that GUI region onto
            // the whole target. Bottom and top are passed in swapped order so GUI y, which grows
            // downward, maps the right way up.
            final Matrix4f croppedProjection = new Matrix4f().setOrtho(
                    textureBounds.left(), textureBounds.right(),
                    textureBounds.bottom(), textureBounds.top(),
                    1000.0F, ForgeHooksClient.getGuiFarPlane());
            RenderSystem.setProjectionMatrix(croppedProjection, VertexSorting.f_276633_);
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_85837_(
                    panelTransform.translateX(), panelTransform.translateY(), 0.0);
            graphics.m_280168_().m_85841_(
                    (float) panelTransform.scale(), (float) panelTransform.scale(), 1.0F);
            // The graphics pose is translated and scaled by the panel transform for the screen
            // draw. The finally block restores it even if the screen throws.
            try (ProjectionWidgetScope ignored = ProjectionScreenContents.enterNative(screen)) {
                screen.m_280264_(graphics, mouseX, mouseY, partialTick);
            } finally {
                graphics.m_280168_().m_85849_();
            }
            graphics.m_280262_();
            // Tooltip rectangles are clipped to the screen, and ones entirely off-screen are
            // dropped.
            renderedTooltips = graphics.tooltipBounds().stream()
                    .map(bounds -> bounds.intersection(screenBounds))
                    .flatMap(Optional::stream)
                    .toList();
        } catch (final Throwable throwable) {
            failure = throwable;
        } finally {
            ProjectionTooltipLayout.end(graphics);
            try {
                // The buffered draws are flushed after the tooltip layout ends. A flush error is
                // kept only when drawing itself did not already fail.
                this.bufferSource.m_109911_();
            } catch (final Throwable throwable) {
                if (failure == null) {
                    failure = throwable;
                }
            }
            normalizeFramebufferWriteState();
            // Restores the caller's projection and binds the main framebuffer again, so world
            // rendering continues unaffected.
            RenderSystem.setProjectionMatrix(previousProjection, VertexSorting.f_276633_);
            mainTarget.m_83947_(true);
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            RenderSystem.defaultBlendFunc();
            RenderSystem.enableDepthTest();
        }
        if (failure != null) {
            this.recordFailure(failure);
            return Optional.empty();
        }
        return Optional.of(renderedTooltips);
    }

    /**
     * Disables scissoring and re-enables color and depth writes so the offscreen
     * target is fully writable.
     */
    private static void normalizeFramebufferWriteState() {
        RenderSystem.disableScissor();
        RenderSystem.colorMask(true, true, true, true);
        RenderSystem.depthMask(true);
    }

    private void updateCompactionState(final GuiBounds requiredBounds) {
        // Counts frames where the texture is larger than the capture region, yet the capture
        // region alone would have held everything drawn. Any other frame resets the count and
        // cancels a pending shrink.
        if (!this.textureLayout.bounds().equals(this.captureBounds)
                && this.captureBounds.contains(requiredBounds)) {
            this.compactEligibleFrames++;
            if (this.compactEligibleFrames >= COMPACT_AFTER_RENDERED_FRAMES) {
                this.shrinkPending = true;
            }
            return;
        }
        this.compactEligibleFrames = 0;
        this.shrinkPending = false;
    }

    private static GuiBounds requiredTextureBounds(final GuiBounds capture,
            final List<GuiBounds> tooltips, final GuiBounds screenBounds) {
        // Starts from the capture region and unions in each tooltip's on-screen part. This is the
        // smallest rectangle the texture must cover for the frame.
        GuiBounds required = capture;
        for (final GuiBounds tooltip : tooltips) {
            final Optional<GuiBounds> visible = tooltip.intersection(screenBounds);
            if (visible.isPresent()) {
                required = required.union(visible.orElseThrow());
            }
        }
        return required;
    }

    private void useTextureBounds(final GuiBounds textureBounds) {
        this.textureLayout = ProjectionTextureLayout.create(
                textureBounds, this.guiScale, this.resolutionScale);
    }

    /**
     * Creates the target on first use and resizes it only when the pixel size differs, so a stable
     * layout reuses the same GPU texture.
     */
    private void ensureTarget(final int width, final int height) {
        if (this.target == null) {
            LOGGER.debug(
                    "Creating cropped projection target {}x{} for logical bounds {} at {} px/gui",
                    width,
                    height,
                    this.textureLayout.bounds(),
                    this.textureLayout.pixelsPerGuiUnit());
            this.target = new TextureTarget(width, height, true, Minecraft.f_91002_);
        } else if (this.target.f_83915_ != width || this.target.f_83916_ != height) {
            LOGGER.debug(
                    "Resizing cropped projection target from {}x{} to {}x{} for logical bounds {}",
                    this.target.f_83915_,
                    this.target.f_83916_,
                    width,
                    height,
                    this.textureLayout.bounds());
            this.target.m_83941_(width, height, Minecraft.f_91002_);
        }
    }

    private void recordFailure(final Throwable throwable) {
        this.ready = false;
        this.tooltipBounds = List.of();
        this.lastFailure = throwable;
        // Only the first failure in a run is logged. A successful render clears the flag, so the
        // next failure is logged again.
        if (!this.failureLogged) {
            this.failureLogged = true;
            LOGGER.error(
                    "Failed to render the retained Tetra screen into the projection target",
                    throwable);
        }
    }

    private static GuiBounds clamp(
            final GuiBounds bounds, final int screenWidth, final int screenHeight) {
        // The origin is kept inside the screen and the far edge at least one unit past it. For a
        // 480x270 screen, a left of -5 and a right of 500 become 0 and 480. A left of 600 becomes
        // 479 with width 1.
        final int left = Math.max(0, Math.min(bounds.left(), screenWidth - 1));
        final int top = Math.max(0, Math.min(bounds.top(), screenHeight - 1));
        final int right = Math.max(left + 1, Math.min(screenWidth, bounds.right()));
        final int bottom = Math.max(top + 1, Math.min(screenHeight, bounds.bottom()));
        return new GuiBounds(left, top, right - left, bottom - top);
    }

    public boolean isReady() {
        return this.ready && this.target != null;
    }

    /** @return the target texture identifier, or {@code -1} if none exists. */
    public int textureId() {
        return this.target == null ? -1 : this.target.m_83975_();
    }

    public int textureWidth() {
        return this.target == null ? 0 : this.target.f_83915_;
    }

    public int textureHeight() {
        return this.target == null ? 0 : this.target.f_83916_;
    }

    public int guiWidth() {
        return this.guiWidth;
    }

    public int guiHeight() {
        return this.guiHeight;
    }

    /** @return the captured logical GUI region, expressed in {@link #guiWidth} space. */
    public GuiBounds captureBounds() {
        return this.captureBounds;
    }

    /** @return the allocated/rendered texture region, expressed in {@link #guiWidth} space. */
    public GuiBounds textureBounds() {
        return this.textureLayout == null ? this.captureBounds : this.textureLayout.bounds();
    }

    /** @return latest tooltip bounds, clipped to the displayed GUI frame. */
    public List<GuiBounds> tooltipBounds() {
        return this.tooltipBounds;
    }

    /** @return left texture U for the capture bounds. */
    public float leftU() {
        return this.leftU(this.captureBounds);
    }

    /** @return left texture U for one capture-space interaction rectangle. */
    public float leftU(final GuiBounds bounds) {
        // The no-layout defaults (0 to 1 for U, 1 to 0 for V) give the whole texture with V
        // flipped. The same orientation is used by the layout-based values.
        return this.textureLayout == null ? 0.0F : this.textureLayout.u(bounds.left());
    }

    /** @return right texture U for the capture bounds. */
    public float rightU() {
        return this.rightU(this.captureBounds);
    }

    /** @return right texture U for one capture-space interaction rectangle. */
    public float rightU(final GuiBounds bounds) {
        return this.textureLayout == null ? 1.0F : this.textureLayout.u(bounds.right());
    }

    /** @return top texture V for the capture bounds. */
    public float topV() {
        return this.topV(this.captureBounds);
    }

    /** @return top texture V for one capture-space interaction rectangle. */
    public float topV(final GuiBounds bounds) {
        return this.textureLayout == null ? 1.0F : this.textureLayout.v(bounds.top());
    }

    /** @return bottom texture V for the capture bounds. */
    public float bottomV() {
        return this.bottomV(this.captureBounds);
    }

    /** @return bottom texture V for one capture-space interaction rectangle. */
    public float bottomV(final GuiBounds bounds) {
        return this.textureLayout == null ? 0.0F : this.textureLayout.v(bounds.bottom());
    }

    /** @return the most recent render failure, if any. */
    public Optional<Throwable> lastFailure() {
        return Optional.ofNullable(this.lastFailure);
    }

    public void destroy() {
        // The fields are cleared before the release, so the object reads as not ready even when
        // the release is deferred.
        final TextureTarget oldTarget = this.target;
        this.target = null;
        this.textureLayout = null;
        this.ready = false;
        this.tooltipBounds = List.of();
        if (oldTarget == null) {
            return;
        }
        // GPU resources must be freed on the render thread, so calls from other threads queue the
        // release instead.
        if (RenderSystem.isOnRenderThreadOrInit()) {
            oldTarget.m_83930_();
        } else {
            RenderSystem.recordRenderCall(oldTarget::m_83930_);
        }
    }

    @Override
    public void close() {
        this.destroy();
    }
}
