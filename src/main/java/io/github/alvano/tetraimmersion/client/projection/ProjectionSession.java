/*
 * Keeps one GUI screen, the controller, alive as a panel floating in the world. refreshLayout
 * works out its bounds from the window size, renderToTarget draws it into an offscreen target at a
 * rate set by a refresh limiter, and renderWorld places that image as a posed panel each frame.
 * renderWorld also stores the view snapshot, pose and panel bounds that currentPointer, mapPointer
 * and crosshairHitsContent need to turn screen positions back into GUI coordinates; until it
 * succeeds, those methods return nothing. startFold starts a timed sideways shift of the panel,
 * and close releases focused widgets and destroys the target.
 */
package io.github.alvano.tetraimmersion.client.projection;

import io.github.alvano.tetraimmersion.client.config.ClientConfig;
import io.github.alvano.tetraimmersion.client.process.ProcessProfile;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.lwjgl.glfw.GLFW;

import se.mickelus.tetra.blocks.workbench.WorkbenchContainer;
import se.mickelus.tetra.blocks.workbench.gui.WorkbenchScreen;

public final class ProjectionSession implements AutoCloseable {
    /**
     * Logical size of the panel for any controller that is not a WorkbenchScreen; the panel is
     * centred in the window at this size.
     */
    private static final int HOLO_WIDTH = 320;
    private static final int HOLO_HEIGHT = 240;
    /**
     * Margin added around workbench content to form its capture bounds, limited by the window size
     * passed to padded.
     */
    private static final int CAPTURE_PADDING = 32;
    /**
     * Extra GUI pixels around the centred panel that still count as interactive and are captured,
     * so widgets drawn just past its edge stay reachable.
     */
    private static final int HOLO_HORIZONTAL_OVERSCAN = 64;
    private static final int HOLO_VERTICAL_OVERSCAN = 12;
    private static final int GUI_EDGE_GAP = 8;
    private static final int HELD_VIEWPORT_EDGE_GAP = 24;
    /**
     * Cap on the content width used to derive the world scale, so very wide content grows past
     * CONTENT_WIDTH_BLOCKS instead of shrinking its pixels.
     */
    private static final int READABLE_CONTENT_WIDTH = 240;
    private static final double CONTENT_WIDTH_BLOCKS = 1.3;
    private static final double WORKBENCH_CLEARANCE = 0.16;
    private static final double HOLOSPHERE_CLEARANCE = 0.1;
    private static final double HELD_PANEL_DISTANCE = 1.25;
    /**
     * The panel fades in over 180 ms from openedAtNanos, unless reduced motion is on.
     */
    private static final long OPENING_NANOS = 180_000_000L;

    private final Screen controller;
    private final DeviceType deviceType;
    private final ProjectionSource source;
    private final WorkbenchContainer workbenchMenu;
    private final ProjectedScreenTarget target = new ProjectedScreenTarget();
    private final ProjectionRefreshLimiter refreshLimiter = new ProjectionRefreshLimiter();
    /**
     * Fixed at construction; openingAlpha measures the fade-in from this moment.
     */
    private final long openedAtNanos = System.nanoTime();

    private InteractionState interactionState = InteractionState.OBSERVING;
    /**
     * Bounds are derived in a chain: content, then interactive, then logical capture in
     * untransformed GUI space; the transformed content, base capture, rendered capture and panel
     * bounds are in the space after panelTransform.
     */
    private GuiBounds contentBounds = new GuiBounds(0, 0, HOLO_WIDTH, HOLO_HEIGHT);
    private GuiBounds interactiveBounds = contentBounds;
    private GuiBounds logicalCaptureBounds = contentBounds;
    private PanelTransform panelTransform = PanelTransform.identity();
    private GuiBounds transformedContentBounds = contentBounds;
    private GuiBounds baseCaptureBounds = contentBounds;
    private GuiBounds renderedCaptureBounds = contentBounds;
    private GuiBounds panelBounds = contentBounds;
    /**
     * Stays null until renderWorld has placed the panel, and is cleared on every layout change;
     * pointer mapping needs both this and viewSnapshot.
     */
    private WorldPanelPose panelPose;
    private PanelViewSnapshot viewSnapshot;
    /**
     * Starts at -1 so the first refreshLayout call never takes the early return.
     */
    private int layoutWidth = -1;
    private int layoutHeight = -1;
    /**
     * Only recorded here and read back through controllerWillBeRemoved; this class never acts on
     * it.
     */
    private boolean controllerWillBeRemoved;
    private boolean closed;
    private FoldAnimation foldAnimation;
    private ProjectionWidgetScope focusedWidgetScope = ProjectionWidgetScope.noop();
    /**
     * Carried from one frame to the next so SneakCameraSync can continue a crouch or stand
     * transition it has already begun.
     */
    private boolean sneakCameraTracking;

    public ProjectionSession(Minecraft minecraft, Screen controller, DeviceType deviceType, ProjectionSource source) {
        this(minecraft, controller, deviceType, source, null);
    }

    public ProjectionSession(
            Minecraft minecraft,
            Screen controller,
            DeviceType deviceType,
            ProjectionSource source,
            WorkbenchContainer inheritedWorkbenchMenu) {
        this.controller = controller;
        this.deviceType = deviceType;
        this.source = source;
        // A workbench menu is taken from the screen if it is a WorkbenchScreen, then from the
        // inherited menu, then from the player's open menu if that is a WorkbenchContainer; other
        // device types never get one.
        if (deviceType == DeviceType.WORKBENCH) {
            if (controller instanceof WorkbenchScreen workbench) {
                workbenchMenu = workbench.m_6262_();
            } else if (inheritedWorkbenchMenu != null) {
                workbenchMenu = inheritedWorkbenchMenu;
            } else {
                workbenchMenu = minecraft.f_91074_ != null && minecraft.f_91074_.f_36096_ instanceof WorkbenchContainer menu
                        ? menu
                        : null;
            }
        } else {
            workbenchMenu = null;
        }
        // Runs last so the bounds match the current window before the first render.
        refreshLayout(minecraft);
    }

    public void refreshLayout(Minecraft minecraft) {
        // Both sizes are kept at least 1, so later divisions by width and height never divide by
        // zero.
        int width = Math.max(1, minecraft.m_91268_().m_85445_());
        int height = Math.max(1, minecraft.m_91268_().m_85446_());
        // The controller is given the window size whenever its stored width or height differs,
        // even when this session's layout has not changed.
        if (controller.f_96543_ != width || controller.f_96544_ != height) {
            controller.m_6574_(minecraft, width, height);
        }
        // Nothing is recomputed when the size matches the last layout, so calling this every frame
        // is cheap.
        if (layoutWidth == width && layoutHeight == height) {
            return;
        }
        layoutWidth = width;
        layoutHeight = height;
        // A workbench keeps its own GUI position and size and is captured with padding, unscaled;
        // every other screen gets a fixed 320 by 240 panel with overscan, fitted into the window
        // with an 8 pixel gap.
        if (controller instanceof WorkbenchScreen workbench) {
            contentBounds = new GuiBounds(workbench.getGuiLeft(), workbench.getGuiTop(), workbench.getXSize(), workbench.getYSize());
            interactiveBounds = contentBounds;
            logicalCaptureBounds = contentBounds.padded(CAPTURE_PADDING, width, height);
            panelTransform = PanelTransform.identity();
        } else {
            contentBounds = GuiBounds.centered(width, height, HOLO_WIDTH, HOLO_HEIGHT);
            interactiveBounds = contentBounds.expanded(HOLO_HORIZONTAL_OVERSCAN, HOLO_VERTICAL_OVERSCAN);
            logicalCaptureBounds = interactiveBounds;
            panelTransform = PanelTransform.fit(logicalCaptureBounds, width, height, GUI_EDGE_GAP);
        }
        transformedContentBounds = panelTransform.apply(contentBounds);
        baseCaptureBounds = panelTransform.apply(logicalCaptureBounds);
        renderedCaptureBounds = baseCaptureBounds;
        panelBounds = baseCaptureBounds;
        // A resized layout makes the old pose and snapshot invalid, so pointer mapping stops until
        // renderWorld places the panel again, and the target is redrawn at once.
        panelPose = null;
        viewSnapshot = null;
        refreshLimiter.requestImmediate(System.nanoTime());
    }

    /**
     * Any source can end the session. A workbench session also needs the player's open menu to be
     * this exact menu object, and that menu must accept the player.
     */
    public boolean isStillValid(Minecraft minecraft) {
        if (closed || !source.isStillValid(minecraft) || minecraft.f_91074_ == null) {
            return false;
        }
        if (deviceType != DeviceType.WORKBENCH) {
            return true;
        }
        if (workbenchMenu == null || minecraft.f_91074_.f_36096_ != workbenchMenu || !workbenchMenu.m_6875_(minecraft.f_91074_)) {
            return false;
        }
        // Holds only when the source has a block position, that position equals the menu's tile
        // entity position, and the level lookup at that position returns that same tile entity
        // object.
        return source.blockPos()
                .filter(pos -> workbenchMenu.getTileEntity().m_58899_().equals(pos))
                .filter(pos -> minecraft.f_91073_.m_7702_(pos) == workbenchMenu.getTileEntity())
                .isPresent();
    }

    /**
     * Called while the panel is observed, so the controller keeps ticking even though it is not
     * the current screen.
     */
    public void tickWhileObserved() {
        controller.m_86600_();
    }

    /**
     * Returns true when the refresh limiter decides no redraw is needed. Otherwise it returns
     * whether the target drew, and only a successful draw is reported to the limiter.
     */
    public boolean renderToTarget(
            Minecraft minecraft,
            float partialTick,
            boolean pointerGestureActive) {
        refreshLayout(minecraft);
        // In the FOCUSED state the real cursor aims at the panel; in any other state the screen
        // centre, like a crosshair, does.
        Optional<GuiPoint> point = currentPointer(minecraft, interactionState == InteractionState.FOCUSED);
        // Far off-screen coordinates when the pointer is not over the panel, so nothing is hovered
        int mouseX = point.map(value -> (int) Math.floor(value.x())).orElse(-10_000);
        int mouseY = point.map(value -> (int) Math.floor(value.y())).orElse(-10_000);
        int modifierMask =
                (Screen.m_96638_() ? GLFW.GLFW_MOD_SHIFT : 0)
                | (Screen.m_96637_() ? GLFW.GLFW_MOD_CONTROL : 0)
                | (Screen.m_96639_() ? GLFW.GLFW_MOD_ALT : 0);
        long nowNanos = System.nanoTime();
        // While a pointer gesture is active or a stack is carried, the limiter is told to redraw
        // in real time, so a dragged item follows the pointer.
        boolean requiresRealtime = pointerGestureActive || hasCarriedStack();
        if (!refreshLimiter.shouldRender(
                nowNanos,
                target.isReady(),
                ClientConfig.PROJECTION_REFRESH_MODE.get(),
                interactionState,
                point,
                modifierMask,
                requiresRealtime)) {
            return true;
        }

        // Temporarily make the controller the current screen while it renders into the target
        Screen previous = minecraft.f_91080_;
        minecraft.f_91080_ = controller;
        try {
            boolean rendered = target.render(controller, logicalCaptureBounds, panelTransform, mouseX, mouseY, partialTick);
            // Copied even when the draw failed, so the world pose uses whatever bounds the target
            // currently holds.
            renderedCaptureBounds = target.captureBounds();
            if (rendered) {
                refreshLimiter.onRendered(System.nanoTime());
            }
            return rendered;
        } finally {
            // The previous screen is restored only if the controller is still current, so a screen
            // opened during rendering is not replaced.
            if (minecraft.f_91080_ == controller) {
                minecraft.f_91080_ = previous;
            }
        }
    }

    /**
     * Only container screens can carry a stack; any other controller counts as carrying nothing.
     */
    private boolean hasCarriedStack() {
        return controller instanceof AbstractContainerScreen<?> container
                && !container.m_6262_().m_142621_().m_41619_();
    }

    public void requestTargetRefresh() {
        refreshLimiter.requestImmediate(System.nanoTime());
    }

    /**
     * Does its work only in the AFTER_PARTICLES stage. Each run recomputes the pose from scratch,
     * so a failed step clears the stored snapshot and pose instead of leaving a stale one.
     */
    public void renderWorld(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        refreshLayout(minecraft);
        Optional<PanelViewSnapshot> snapshot = WorldProjectionRenderer.captureView(event);
        if (snapshot.isEmpty()) {
            viewSnapshot = null;
            panelPose = null;
            return;
        }

        double scale = ClientConfig.PANEL_SCALE.get();
        int readableWidth = Math.min(transformedContentBounds.width(), READABLE_CONTENT_WIDTH);
        // With PANEL_SCALE 1 and content 176 px wide, worldPerPixel is 1.3 / 176, about 0.0074
        // blocks, so the content is 1.3 blocks wide. Content 320 px wide is capped at 240, which
        // gives about 0.0054 and makes it about 1.73 blocks wide.
        double worldPerPixel = CONTENT_WIDTH_BLOCKS * scale / Math.max(1, readableWidth);
        double panelWidth = renderedCaptureBounds.width() * worldPerPixel;
        double panelHeight = renderedCaptureBounds.height() * worldPerPixel;
        Optional<WorldPanelPose> basePose;
        Optional<Vec3> emitter;
        // A held device places its panel 1.25 blocks ahead of the view and uses the panel centre
        // as the emitter. Other sources face the camera from their world position, and have no
        // pose if that position is empty.
        if (source.kind() == ProjectionSource.Kind.HELD) {
            basePose = snapshot.get().viewAlignedPose(HELD_PANEL_DISTANCE, panelWidth, panelHeight);
            emitter = basePose.map(WorldPanelPose::center);
        } else {
            emitter = source.worldPosition(minecraft);
            basePose = emitter.flatMap(value -> WorldPanelPose.facingCamera(value, event.getCamera().m_90583_(), panelWidth, panelHeight));
        }
        if (basePose.isEmpty()) {
            viewSnapshot = null;
            panelPose = null;
            return;
        }
        WorldPanelPose pose;
        // Held panels centre the content on the emitter, are lifted, then fitted inside the
        // viewport; worldPerPixel takes the fit scale so the fold offset shrinks with the panel.
        // Block panels sit above the emitter and follow the camera while sneaking.
        if (source.kind() == ProjectionSource.Kind.HELD) {
            pose = alignContentCenter(basePose.get(), emitter.get(), worldPerPixel, renderedCaptureBounds);
            pose = HeldPanelPlacement.lift(pose, ClientConfig.HELD_PANEL_VERTICAL_LIFT.get());
            PanelViewSnapshot.ViewportFit fit = snapshot.get().fitToViewport(pose, HELD_VIEWPORT_EDGE_GAP);
            pose = fit.pose();
            worldPerPixel *= fit.scale();
        } else {
            pose = alignContentBottom(basePose.get(), emitter.get(), renderedCaptureBounds);
            pose = syncToSneakingCamera(minecraft, event, pose);
        }
        // Fold and configured offsets come last, so neither alignment nor viewport fitting undoes
        // them.
        pose = applyFold(pose, worldPerPixel);
        pose = applyConfiguredOffset(pose);

        viewSnapshot = snapshot.get();
        panelPose = pose;
        // Kept equal to the bounds that were just drawn, so pointer mapping uses the same pixel
        // frame as the visible image.
        panelBounds = renderedCaptureBounds;
        WorldProjectionRenderer.render(
                event,
                target,
                pose,
                transformedContentBounds,
                renderedCaptureBounds,
                openingAlpha());
    }

    /**
     * Moves the pose so the content centre, not the capture centre, sits on the given point.
     * Example: a capture 400 px wide from left 0 has its centre at 200, and content from 120, 176
     * px wide, has its centre at 208; the panel moves 8 px times worldPerPixel against right. The
     * vertical part is added along up because GUI y grows downward.
     */
    private WorldPanelPose alignContentCenter(
            WorldPanelPose pose,
            Vec3 contentCenter,
            double worldPerPixel,
            GuiBounds captureBounds) {
        double captureCenterX = captureBounds.left() + captureBounds.width() * 0.5;
        double captureCenterY = captureBounds.top() + captureBounds.height() * 0.5;
        double contentCenterX = transformedContentBounds.left() + transformedContentBounds.width() * 0.5;
        double contentCenterY = transformedContentBounds.top() + transformedContentBounds.height() * 0.5;
        double horizontalOffset = (contentCenterX - captureCenterX) * worldPerPixel;
        double verticalOffset = (contentCenterY - captureCenterY) * worldPerPixel;
        Vec3 center = contentCenter
                .m_82546_(pose.right().m_82490_(horizontalOffset))
                .m_82549_(pose.up().m_82490_(verticalOffset));
        return new WorldPanelPose(
                center,
                pose.right(),
                pose.up(),
                pose.normal(),
                pose.width(),
                pose.height());
    }

    /**
     * Centres the content on the emitter horizontally and puts its bottom edge clearance blocks
     * above it. Example: capture top 0, height 300, and content top 30, height 240, give a bottom
     * fraction of 0.9 and a local bottom of -0.4 times height, so the centre rises by clearance
     * plus 0.4 times height.
     */
    private WorldPanelPose alignContentBottom(WorldPanelPose pose, Vec3 emitter, GuiBounds captureBounds) {
        double contentCenterFractionX =
                (transformedContentBounds.left() + transformedContentBounds.width() * 0.5
                        - captureBounds.left()) / captureBounds.width();
        double contentBottomFractionY =
                ((double) (transformedContentBounds.top() + transformedContentBounds.height())
                        - captureBounds.top()) / captureBounds.height();
        double localContentCenterX = (contentCenterFractionX - 0.5) * pose.width();
        double localContentBottomY = (0.5 - contentBottomFractionY) * pose.height();
        double clearance = deviceType == DeviceType.WORKBENCH ? WORKBENCH_CLEARANCE : HOLOSPHERE_CLEARANCE;
        Vec3 center = emitter
                .m_82546_(pose.right().m_82490_(localContentCenterX))
                .m_82549_(pose.up().m_82490_(clearance - localContentBottomY));
        return new WorldPanelPose(
                center,
                pose.right(),
                pose.up(),
                pose.normal(),
                pose.width(),
                pose.height());
    }

    /**
     * Runs only for workbench and holosphere-block sources, with a player present, m_90612_ true,
     * m_90594_ false and the player as the camera entity. In any other case tracking is reset and
     * the pose is returned unchanged.
     */
    private WorldPanelPose syncToSneakingCamera(
            Minecraft minecraft,
            RenderLevelStageEvent event,
            WorldPanelPose pose) {
        if ((source.kind() != ProjectionSource.Kind.WORKBENCH
                && source.kind() != ProjectionSource.Kind.HOLOSPHERE_BLOCK)
                || minecraft.f_91074_ == null
                || !minecraft.f_91066_.m_92176_().m_90612_()
                || event.getCamera().m_90594_()
                || event.getCamera().m_90592_() != minecraft.f_91074_) {
            sneakCameraTracking = false;
            return pose;
        }

        // Poses other than crouching and standing map to OTHER, which leaves SneakCameraSync to
        // decide whether tracking continues.
        Pose playerPose = minecraft.f_91074_.m_20089_();
        SneakCameraSync.PosePhase posePhase = playerPose == Pose.CROUCHING
                ? SneakCameraSync.PosePhase.CROUCHING
                : playerPose == Pose.STANDING
                        ? SneakCameraSync.PosePhase.STANDING
                        : SneakCameraSync.PosePhase.OTHER;
        // Given the camera height, two player position values, the partial tick and the player's
        // m_20236_ values for standing and crouching. Its downward offset lowers the panel, and
        // its tracking flag is kept for the next frame.
        SneakCameraSync.Sample sample = SneakCameraSync.update(
                sneakCameraTracking,
                posePhase,
                event.getCamera().m_90583_().f_82480_,
                minecraft.f_91074_.f_19855_,
                minecraft.f_91074_.m_20186_(),
                event.getPartialTick(),
                minecraft.f_91074_.m_20236_(Pose.STANDING),
                minecraft.f_91074_.m_20236_(Pose.CROUCHING));
        sneakCameraTracking = sample.tracking();
        return SneakCameraSync.lower(pose, sample.downwardOffset());
    }

    /**
     * Slides the panel along its right axis by the fold offset, turned into world units. With no
     * fold running, or with reduced motion on, the pose is returned as it is.
     */
    private WorldPanelPose applyFold(WorldPanelPose pose, double worldPerPixel) {
        if (foldAnimation == null || ClientConfig.REDUCED_MOTION.get()) {
            return pose;
        }
        double offset = currentFoldOffsetPixels(System.nanoTime()) * worldPerPixel;
        return new WorldPanelPose(
                pose.center().m_82549_(pose.right().m_82490_(offset)),
                pose.right(),
                pose.up(),
                pose.normal(),
                pose.width(),
                pose.height());
    }

    /**
     * Workbench sources use the workbench offsets, holosphere blocks and held devices share the
     * holosphere offsets, and any other kind keeps its pose. Only the centre moves; direction and
     * size are copied.
     */
    private WorldPanelPose applyConfiguredOffset(WorldPanelPose pose) {
        double x;
        double y;
        double z;
        if (source.kind() == ProjectionSource.Kind.WORKBENCH) {
            x = ClientConfig.WORKBENCH_OFFSET_X.get();
            y = ClientConfig.WORKBENCH_OFFSET_Y.get();
            z = ClientConfig.WORKBENCH_OFFSET_Z.get();
        } else if (source.kind() == ProjectionSource.Kind.HOLOSPHERE_BLOCK
                || source.kind() == ProjectionSource.Kind.HELD) {
            x = ClientConfig.HOLOSPHERE_OFFSET_X.get();
            y = ClientConfig.HOLOSPHERE_OFFSET_Y.get();
            z = ClientConfig.HOLOSPHERE_OFFSET_Z.get();
        } else {
            return pose;
        }
        if (x == 0.0 && y == 0.0 && z == 0.0) {
            return pose;
        }
        return new WorldPanelPose(
                pose.center().m_82520_(x, y, z),
                pose.right(),
                pose.up(),
                pose.normal(),
                pose.width(),
                pose.height());
    }

    /**
     * Example: 90 ms after opening, progress is 0.5, inverse is 0.5 and alpha is 1 - 0.125 =
     * 0.875; at 180 ms and later it is 1.
     */
    private float openingAlpha() {
        if (ClientConfig.REDUCED_MOTION.get()) {
            return 1.0F;
        }
        // Ease-out cubic fade-in over the opening duration
        float progress = Mth.m_14036_((System.nanoTime() - openedAtNanos) / (float) OPENING_NANOS, 0.0F, 1.0F);
        float inverse = 1.0F - progress;
        return 1.0F - inverse * inverse * inverse;
    }

    /**
     * A cursor pointer scales the raw cursor by m_85445_ / m_85443_ horizontally and m_85446_ /
     * m_85444_ vertically, with each divisor at least 1. A ratio of 960/1920, for example, maps
     * 800 to 400. Without a cursor the screen centre is used. Points off the panel are always
     * rejected.
     */
    public Optional<GuiPoint> currentPointer(Minecraft minecraft, boolean cursorPointer) {
        if (viewSnapshot == null || panelPose == null) {
            return Optional.empty();
        }
        double mouseX;
        double mouseY;
        if (cursorPointer) {
            mouseX = minecraft.f_91067_.m_91589_() * minecraft.m_91268_().m_85445_()
                    / Math.max(1.0, minecraft.m_91268_().m_85443_());
            mouseY = minecraft.f_91067_.m_91594_() * minecraft.m_91268_().m_85446_()
                    / Math.max(1.0, minecraft.m_91268_().m_85444_());
        } else {
            mouseX = minecraft.m_91268_().m_85445_() * 0.5;
            mouseY = minecraft.m_91268_().m_85446_() * 0.5;
        }
        return mapPointer(mouseX, mouseY, false);
    }

    /**
     * Casts the screen point onto the panel, converts the hit to the rendered panel bounds, then
     * undoes panelTransform to get controller GUI coordinates. When allowOutside is false, hits
     * outside the panel or outside the interactive bounds give an empty result; when true, any hit
     * is returned.
     */
    public Optional<GuiPoint> mapPointer(double mouseX, double mouseY, boolean allowOutside) {
        if (viewSnapshot == null || panelPose == null) {
            return Optional.empty();
        }
        Optional<PanelHit> hit = PanelInputMapper.hit(viewSnapshot, panelPose, mouseX, mouseY);
        if (hit.isEmpty() || (!allowOutside && !hit.get().inside())) {
            return Optional.empty();
        }
        GuiPoint destinationPoint = PanelInputMapper.toGui(hit.get(), panelBounds);
        GuiPoint point = panelTransform.inverse(destinationPoint);
        if (!allowOutside && !interactiveBounds.contains(point.x(), point.y())) {
            return Optional.empty();
        }
        return Optional.of(point);
    }

    /**
     * Does the same mapping as mapPointer from the screen centre, but first requires a still-valid
     * session, a level and a player, and builds the ray from the snapshot itself.
     */
    public boolean crosshairHitsContent(Minecraft minecraft) {
        if (!isStillValid(minecraft)
                || viewSnapshot == null
                || panelPose == null
                || minecraft.f_91073_ == null
                || minecraft.f_91074_ == null) {
            return false;
        }
        double mouseX = minecraft.m_91268_().m_85445_() * 0.5;
        double mouseY = minecraft.m_91268_().m_85446_() * 0.5;
        Optional<PanelRay> ray = viewSnapshot.ray(mouseX, mouseY);
        Optional<PanelHit> hit = ray.flatMap(value -> panelPose.intersect(value.origin(), value.direction()));
        if (hit.isEmpty() || !hit.get().inside()) {
            return false;
        }
        GuiPoint destinationPoint = PanelInputMapper.toGui(hit.get(), panelBounds);
        GuiPoint point = panelTransform.inverse(destinationPoint);
        if (!interactiveBounds.contains(point.x(), point.y())) {
            return false;
        }
        return true;
    }

    /**
     * Returns the milliseconds until the panel reaches its folded position, which is the move-out
     * time plus the settle time, or 0 when no fold starts. A zero or missing fold, or reduced
     * motion, also cancels any fold already running.
     */
    public int startFold(ProcessProfile profile, long startedAtNanos) {
        if (profile == null || profile.panelFoldPixels() <= 0 || ClientConfig.REDUCED_MOTION.get()) {
            foldAnimation = null;
            return 0;
        }
        // Continue from the current offset if a fold is already in progress
        double currentPixels = currentFoldOffsetPixels(startedAtNanos);
        // The target never drops below the offset already reached. Example: 30 px already moved
        // towards a 60 px target gives a start fraction of 0.5, and the move-out time is scaled
        // from that fraction.
        int targetPixels = Math.max(
                PanelFoldTimeline.effectivePixels(
                        profile.panelFoldPixels(),
                        baseCaptureBounds.width()),
                (int) Math.ceil(currentPixels));
        double startFraction = targetPixels <= 0
                ? 0.0
                : Mth.m_14008_(currentPixels / targetPixels, 0.0, 1.0);
        int moveOutMs = PanelFoldTimeline.scaledMoveOutMs(profile.panelMoveMs(), startFraction);
        // Settling is skipped when there is no move-out. The hold phase covers settle, the process
        // duration and the panel hold, so the panel stays folded through the whole process.
        int settleMs = moveOutMs == 0 ? 0 : profile.panelSettleMs();
        foldAnimation = new FoldAnimation(
                startedAtNanos,
                new PanelFoldTimeline(
                        moveOutMs,
                        settleMs + profile.durationMs() + profile.panelHoldMs(),
                        profile.panelReturnMs(),
                        startFraction),
                targetPixels);
        return moveOutMs + settleMs;
    }

    /**
     * Clears foldAnimation once its total duration has passed, so a finished fold reads as 0 and
     * applyFold stops at once.
     */
    private double currentFoldOffsetPixels(long nowNanos) {
        if (foldAnimation == null) {
            return 0.0;
        }
        double elapsedMs = (nowNanos - foldAnimation.startedAtNanos()) / 1_000_000.0;
        if (elapsedMs >= foldAnimation.timeline().totalDurationMs()) {
            foldAnimation = null;
            return 0.0;
        }
        return foldAnimation.timeline().offsetFraction(elapsedMs) * foldAnimation.pixels();
    }

    public Screen controller() {
        return controller;
    }

    public DeviceType deviceType() {
        return deviceType;
    }

    public ProjectionSource source() {
        return source;
    }

    public InteractionState interactionState() {
        return interactionState;
    }

    /**
     * Entering FOCUSED closes any earlier widget scope before opening a native one for the
     * controller; any other state releases the widgets. A redraw is requested either way, and
     * setting the same state does nothing.
     */
    public void setInteractionState(InteractionState interactionState) {
        if (this.interactionState != interactionState) {
            if (interactionState == InteractionState.FOCUSED) {
                focusedWidgetScope.close();
                focusedWidgetScope = ProjectionScreenContents.enterNative(controller);
            } else {
                releaseFocusedWidgets();
            }
            this.interactionState = interactionState;
            requestTargetRefresh();
        }
    }

    /**
     * Leaves a no-op scope behind, so later close calls on the field do nothing.
     */
    public void releaseFocusedWidgets() {
        focusedWidgetScope.close();
        focusedWidgetScope = ProjectionWidgetScope.noop();
    }

    public GuiBounds contentBounds() {
        return contentBounds;
    }

    public void markControllerWillBeRemoved() {
        controllerWillBeRemoved = true;
    }

    public boolean controllerWillBeRemoved() {
        return controllerWillBeRemoved;
    }

    public boolean isWorkbench() {
        return deviceType == DeviceType.WORKBENCH;
    }

    public Optional<WorkbenchContainer> workbenchMenu() {
        return Optional.ofNullable(workbenchMenu);
    }

    /**
     * Unlike close, this leaves the session open and its widget scope as it is.
     */
    public void destroyTarget() {
        target.destroy();
    }

    /**
     * Safe to call twice because of the closed flag; widgets are released before the session is
     * marked closed and the target is destroyed.
     */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        releaseFocusedWidgets();
        closed = true;
        target.destroy();
    }

    /**
     * Holds the start time, the timeline and the full offset in pixels; currentFoldOffsetPixels
     * multiplies the timeline's fraction by these pixels.
     */
    private record FoldAnimation(long startedAtNanos, PanelFoldTimeline timeline, int pixels) {
    }
}
