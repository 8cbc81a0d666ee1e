/*
 * Keeps at most one projection session in static state and builds it from a Tetra WorkbenchScreen
 * or HoloGui once that screen initializes, taking it out of f_91080_ so the session holds it as
 * its controller. Public hooks feed it: use-key presses record where a holosphere came from,
 * screen opening and initialization start, hand over or close sessions, and tick applies deferred
 * screens, render fallbacks and validity checks. While focused, the controller is put back into
 * f_91080_, and real mouse events are canceled, remapped through the session and posted again as
 * synthetic events. Several fields are handshakes between calls: a captured holosphere source and
 * a controller transfer both expire after two seconds, and the internal-closing and
 * synthetic-dispatch flags keep the manager's own hooks from reacting to changes it makes itself.
 */
package io.github.alvano.tetraimmersion.client.projection;

import io.github.alvano.tetraimmersion.TetraImmersion;
import io.github.alvano.tetraimmersion.client.config.ClientConfig;
import io.github.alvano.tetraimmersion.client.process.ProcessProfile;
import io.github.alvano.tetraimmersion.mixin.tetra.HoloGuiAccessor;

import java.util.Optional;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

import org.lwjgl.glfw.GLFW;

import se.mickelus.tetra.blocks.holo.HolosphereBlock;
import se.mickelus.tetra.blocks.workbench.WorkbenchContainer;
import se.mickelus.tetra.blocks.workbench.gui.WorkbenchScreen;
import se.mickelus.tetra.items.modular.impl.holo.ModularHolosphereItem;
import se.mickelus.tetra.items.modular.impl.holo.gui.HoloGui;

public final class ProjectionManager {
    /**
     * Two seconds in nanoseconds, used both as the maximum age of a captured holosphere source and
     * as the lifetime of a pending controller transfer.
     */
    private static final long PENDING_SOURCE_NANOS = 2_000_000_000L;
    /**
     * The single projected session, or null; closing paths null it before touching the controller,
     * so hooks fired during the close see no session.
     */
    private static ProjectionSession active;
    /**
     * Source recorded by a use-key press and waiting for the HoloGui it opens; consumeHoloSource
     * uses it or drops it.
     */
    private static PendingSource pendingHoloSource;
    /**
     * Screen whose opening was canceled so the projection could close first; tick opens it once
     * active is null.
     */
    private static Screen deferredScreen;
    /**
     * Screen opened by restoreClassic, which onScreenOpening and onScreenInitialized must let
     * through untouched once.
     */
    private static Screen classicPassThrough;
    /**
     * Session whose render failed; set during rendering and turned back into a plain screen on the
     * next tick instead of mid-frame.
     */
    private static ProjectionSession fallbackSession;
    /**
     * Set when a workbench/HoloGui switch may keep the projection; onScreenInitialized matches its
     * target to carry source and menu to the new screen.
     */
    private static PendingControllerTransfer controllerTransfer;
    private static final CanceledPauseAudioRecovery CANCELED_PAUSE_AUDIO = new CanceledPauseAudioRecovery();
    /**
     * True only inside closeActive's try block, so onScreenOpening and onScreenClosing ignore the
     * screen changes closeActive makes.
     */
    private static boolean internalClosing;
    /**
     * Set by beforeRenderTick when it blanks the focused controller; afterRenderTick restores it
     * and tick reads it to tell the blank apart from a real screen change.
     */
    private static boolean renderSuppressed;
    /**
     * True while dispatchSynthetic runs, so shouldRoute rejects the events it posts and they are
     * not routed again.
     */
    private static boolean syntheticMouseDispatch;
    /**
     * Tracks the pressed button and the last mapped point across press, drag and release.
     */
    private static final PointerGestureState POINTER_GESTURE = new PointerGestureState();

    private ProjectionManager() {
    }

    public static void captureHoloBlock(BlockPos pos) {
        if (!ClientConfig.WORLD_PROJECTION.get()) return;
        Minecraft minecraft = Minecraft.m_91087_();
        // A later capture replaces an earlier one; the nanoTime stamp lets consumeHoloSource
        // reject it after two seconds.
        pendingHoloSource = new PendingSource(ProjectionSource.holosphereBlock(minecraft, pos), System.nanoTime());
    }

    public static void captureHoloHand(InteractionHand hand) {
        if (!ClientConfig.WORLD_PROJECTION.get()) return;
        Minecraft minecraft = Minecraft.m_91087_();
        pendingHoloSource = new PendingSource(ProjectionSource.held(minecraft, hand), System.nanoTime());
    }

    /**
     * With a session present: a pause screen while observing closes the projection and drops the
     * pause, reopening the controller only focuses it, a nested Tetra switch keeps the projection,
     * and any other screen is deferred until the projection is gone.
     */
    public static void onScreenOpening(ScreenEvent.Opening event) {
        Screen next = event.getNewScreen();
        // The classic fallback screen must open normally, so it is checked before the session
        // guards.
        if (next == classicPassThrough) return;
        if (internalClosing || active == null) return;
        if (active.interactionState() == InteractionState.OBSERVING
                && next instanceof PauseScreen) {
            // Armed before the cancel so tick can poll it on later ticks and run its sound call
            // when poll reports true.
            CANCELED_PAUSE_AUDIO.arm(Minecraft.m_91087_().m_257720_());
            event.setCanceled(true);
            // Nothing should reopen after the pause was dropped, so any deferred screen and
            // pending transfer are discarded.
            deferredScreen = null;
            controllerTransfer = null;
            closeActive(true);
            return;
        }
        if (next == active.controller()) {
            event.setCanceled(true);
            focus();
            return;
        }
        // Only the transition between the Tetra Holo GUI and workbench GUI keeps the projection;
        // any other screen closes it and opens afterwards.
        if (isNestedTetraTransition(active, next)) {
            // The event is not canceled: the new screen opens normally and onScreenInitialized
            // adopts this source and menu when it initializes.
            controllerTransfer = new PendingControllerTransfer(
                    active.controller(), next, active.deviceType(), active.source(),
                    active.workbenchMenu().orElse(null), System.nanoTime());
            return;
        }
        // Any other screen invalidates a pending transfer.
        controllerTransfer = null;
        event.setCanceled(true);
        deferredScreen = next;
        closeActive(true);
    }

    /**
     * Turns a WorkbenchScreen or HoloGui that has just become f_91080_ into a session, either by
     * adopting a matching pending transfer or by building a new session with a fresh source.
     */
    public static void onScreenInitialized(Screen screen) {
        if (screen == classicPassThrough) {
            // The classic fallback screen is shown as-is, exactly once.
            classicPassThrough = null;
            return;
        }
        if (active != null && active.controller() == screen) return;
        if (!ClientConfig.WORLD_PROJECTION.get()) return;
        if (!(screen instanceof WorkbenchScreen) && !(screen instanceof HoloGui)) return;
        Minecraft minecraft = Minecraft.m_91087_();
        // Requires a player and a level, and the screen must still be the current one; a screen
        // already replaced is left alone.
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null || minecraft.f_91080_ != screen) return;

        if (controllerTransfer != null && controllerTransfer.target() == screen) {
            PendingControllerTransfer transfer = controllerTransfer;
            controllerTransfer = null;
            // The old controller is being replaced by the transfer target, so it is only detached,
            // not closed through the player or screen.
            if (active != null && active.controller() != screen) {
                detachForExternalRemoval(active);
            }
            active = new ProjectionSession(minecraft, screen, transfer.deviceType(),
                    transfer.source(), transfer.workbenchMenu());
            // Only the session holds the screen now; the transfer skips the open particles.
            minecraft.f_91080_ = null;
            minecraft.f_91067_.m_91601_();
            return;
        }

        // A different Tetra screen replaces the current session, which is closed first.
        if (active != null && active.controller() != screen) closeActive(true);

        DeviceType type;
        ProjectionSource source;
        if (screen instanceof WorkbenchScreen workbench) {
            type = DeviceType.WORKBENCH;
            source = ProjectionSource.workbench(minecraft, workbench.m_6262_().getTileEntity().m_58899_());
        } else {
            type = DeviceType.HOLOSPHERE;
            source = consumeHoloSource(minecraft);
            // No holosphere could be found, so the HoloGui stays a normal screen and no session
            // starts.
            if (source.kind() == ProjectionSource.Kind.UNAVAILABLE) return;
        }

        active = new ProjectionSession(minecraft, screen, type, source);
        spawnOpenEffect(source);
        minecraft.f_91080_ = null;
        minecraft.f_91067_.m_91601_();
    }

    /**
     * Picks the holosphere source in order: a capture no older than PENDING_SOURCE_NANOS, a
     * holosphere block under the crosshair, the main hand, then the off hand. A capture 1.5 s old
     * is used; one 2.5 s old is dropped and the fallbacks are checked.
     */
    private static ProjectionSource consumeHoloSource(Minecraft minecraft) {
        long now = System.nanoTime();
        if (pendingHoloSource != null && now - pendingHoloSource.capturedAtNanos() <= PENDING_SOURCE_NANOS) {
            ProjectionSource source = pendingHoloSource.source();
            pendingHoloSource = null;
            return source;
        }
        // A stale capture is dropped so it cannot attach to a later screen.
        pendingHoloSource = null;
        if (minecraft.f_91077_ instanceof BlockHitResult hit
                && minecraft.f_91073_ != null
                && minecraft.f_91073_.m_8055_(hit.m_82425_()).m_60734_() instanceof HolosphereBlock) {
            return ProjectionSource.holosphereBlock(minecraft, hit.m_82425_());
        }
        if (minecraft.f_91074_ != null) {
            if (minecraft.f_91074_.m_21205_().m_41720_() instanceof ModularHolosphereItem) {
                return ProjectionSource.held(minecraft, InteractionHand.MAIN_HAND);
            }
            if (minecraft.f_91074_.m_21206_().m_41720_() instanceof ModularHolosphereItem) {
                return ProjectionSource.held(minecraft, InteractionHand.OFF_HAND);
            }
        }
        return ProjectionSource.unavailable(minecraft);
    }

    /**
     * For use-key presses: while observing, a click on the source block or on projected content
     * focuses the projection; otherwise a targeted holosphere block or held holosphere item is
     * recorded as the pending source.
     */
    public static void onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        if (!ClientConfig.WORLD_PROJECTION.get() || !event.isUseItem()) return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (active != null && active.interactionState() == InteractionState.OBSERVING) {
            // An invalid session is left for tick to close, and nothing is captured.
            if (!active.isStillValid(minecraft)) return;
            boolean sourceBlockHit = minecraft.f_91077_ instanceof BlockHitResult hit
                    && active.source().isSourceBlock(hit);
            if (sourceBlockHit || active.crosshairHitsContent(minecraft)) {
                // The click is consumed only if focusing succeeded; if it fails the use action
                // goes ahead and nothing is captured.
                if (focus()) {
                    event.setCanceled(true);
                    event.setSwingHand(false);
                }
                return;
            }
        }
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) return;
        // A targeted holosphere block wins over the item in the event's hand.
        if (minecraft.f_91077_ instanceof BlockHitResult hit
                && minecraft.f_91073_.m_8055_(hit.m_82425_()).m_60734_() instanceof HolosphereBlock) {
            captureHoloBlock(hit.m_82425_());
            return;
        }
        ItemStack held = minecraft.f_91074_.m_21120_(event.getHand());
        if (held.m_41720_() instanceof ModularHolosphereItem) captureHoloHand(event.getHand());
    }

    /**
     * Switches OBSERVING to FOCUSED only when no screen is open, puts the controller into f_91080_
     * and clears gesture state so presses from before focus do not carry over.
     */
    public static boolean focus() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (active == null || active.interactionState() != InteractionState.OBSERVING
                || !active.isStillValid(minecraft) || minecraft.f_91080_ != null) return false;
        active.setInteractionState(InteractionState.FOCUSED);
        minecraft.f_91080_ = active.controller();
        minecraft.f_91067_.m_91602_();
        KeyMapping.m_90847_();
        resetPointerState(active.controller());
        return true;
    }

    /**
     * Focuses the projection and records the given press as the start of a pointer gesture.
     */
    public static boolean focusWithPointerGesture(int button, GuiPoint point) {
        // Unlike focus, f_91080_ may already hold the controller. The result is whether the press
        // was recorded; when it is false the session has still become FOCUSED.
        Minecraft minecraft = Minecraft.m_91087_();
        ProjectionSession session = active;
        if (button < 0 || point == null || session == null
                || session.interactionState() != InteractionState.OBSERVING
                || !session.isStillValid(minecraft)
                || (minecraft.f_91080_ != null && minecraft.f_91080_ != session.controller())) {
            return false;
        }
        session.setInteractionState(InteractionState.FOCUSED);
        minecraft.f_91080_ = session.controller();
        minecraft.f_91067_.m_91602_();
        KeyMapping.m_90847_();
        resetPointerState(session.controller());
        return POINTER_GESTURE.press(button, point);
    }

    public static boolean toggleInteractionMode() {
        ProjectionSession session = active;
        if (session == null) return false;
        if (session.interactionState() == InteractionState.OBSERVING) {
            // Leaving focus goes through tryBlurSafely, so an active gesture can block the toggle.
            return focus();
        }
        return tryBlurSafely();
    }

    /**
     * Returns to observation mode unless a pointer gesture is still in progress.
     */
    public static boolean tryBlurSafely() {
        Minecraft minecraft = Minecraft.m_91087_();
        ProjectionSession session = active;
        if (session == null || session.interactionState() != InteractionState.FOCUSED) return false;
        // A button released outside the window would otherwise look held and block the blur, so
        // stale state is cleared before the policy is asked.
        recoverStalePointerState(minecraft, session.controller());
        FocusTogglePolicy.Decision decision = FocusTogglePolicy.decide(
                session.interactionState(), hasActivePointerGesture());
        if (decision.isBlocked()) return false;
        // Focus is cleared along the widget chain, and f_91080_ is emptied only if it still holds
        // the controller.
        clearFocusedPath(session.controller());
        if (minecraft.f_91080_ == session.controller()) minecraft.f_91080_ = null;
        session.setInteractionState(InteractionState.OBSERVING);
        resetPointerState(session.controller());
        minecraft.f_91067_.m_91601_();
        return true;
    }

    /**
     * Hides the focused controller screen for the render tick; {@link #afterRenderTick()} puts it back.
     */
    public static void beforeRenderTick() {
        Minecraft minecraft = Minecraft.m_91087_();
        // Only blanks the screen when focused and the controller is actually current.
        if (active == null || active.interactionState() != InteractionState.FOCUSED
                || minecraft.f_91080_ != active.controller()) return;
        minecraft.f_91080_ = null;
        renderSuppressed = true;
    }

    public static void afterRenderTick() {
        // Nothing to restore unless this render tick blanked the screen.
        if (!renderSuppressed) return;
        renderSuppressed = false;
        Minecraft minecraft = Minecraft.m_91087_();
        // Restore only if no other screen was set in the meantime.
        if (active != null && active.interactionState() == InteractionState.FOCUSED
                && minecraft.f_91080_ == null) {
            minecraft.f_91080_ = active.controller();
        }
    }

    /**
     * Runs each client tick: drops all state when projection is disabled, expires a transfer,
     * applies a render fallback, opens a deferred screen, polls pause-audio recovery, then checks
     * and maintains the session.
     */
    public static void tick() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (!ClientConfig.WORLD_PROJECTION.get()) {
            if (active != null || pendingHoloSource != null || deferredScreen != null
                    || fallbackSession != null || controllerTransfer != null) {
                clear();
            }
            return;
        }
        if (controllerTransfer != null
                && System.nanoTime() - controllerTransfer.startedAtNanos() > PENDING_SOURCE_NANOS) {
            controllerTransfer = null;
        }
        // The fallback runs before the deferred screen; restoreClassic nulls active, so a deferred
        // screen can also open in the same tick.
        if (fallbackSession != null) {
            restoreClassic(fallbackSession);
            fallbackSession = null;
        }
        // A screen deferred while the projection was closing opens once the projection is gone.
        if (deferredScreen != null && active == null) {
            Screen next = deferredScreen;
            deferredScreen = null;
            minecraft.m_91152_(next);
        }
        // Whether the overlay is a pausing one goes into poll along with whether a level and a
        // screen exist.
        boolean hasPauseOverlay = minecraft.m_91265_() != null && minecraft.m_91265_().m_7859_();
        if (CANCELED_PAUSE_AUDIO.poll(minecraft.f_91073_ != null, minecraft.f_91080_ != null, hasPauseOverlay)) {
            minecraft.m_91106_().m_120407_();
        }

        ProjectionSession session = active;
        if (session == null) return;
        if (session.controllerWillBeRemoved()) {
            // The controller is already being removed; only drop our own state.
            discardAfterExternalRemoval(session);
            return;
        }
        if (!session.isStillValid(minecraft)) {
            // Close through the player only while the workbench menu is still the open menu.
            boolean menuStillOpen = minecraft.f_91074_ != null
                    && session.workbenchMenu().filter(menu -> minecraft.f_91074_.f_36096_ == menu).isPresent();
            // True asks the player to close the menu; false closes only the screen side.
            closeActive(menuStillOpen);
            return;
        }
        if (session.interactionState() == InteractionState.FOCUSED) {
            // Stale presses are cleared each tick so a release missed while focused does not keep
            // a gesture alive.
            recoverStalePointerState(minecraft, session.controller());
        }
        session.refreshLayout(minecraft);
        if (session.interactionState() == InteractionState.OBSERVING) {
            if (minecraft.f_91080_ == null) {
                session.tickWhileObserved();
            } else if (minecraft.f_91080_ != session.controller()) {
                deferredScreen = minecraft.f_91080_;
                minecraft.f_91080_ = null;
                closeActive(true);
            }
        } else if (!renderSuppressed && minecraft.f_91080_ != session.controller()) {
            closeActive(false);
        }
    }

    public static void renderToTarget(float partialTick) {
        ProjectionSession session = active;
        if (session == null) return;
        // No close happens here mid-render; the session is handed to tick, which restores the
        // plain screen.
        if (!session.renderToTarget(Minecraft.m_91087_(), partialTick, hasActivePointerGesture())) {
            TetraImmersion.LOGGER.warn(
                    "World projection failed; scheduling the original Tetra screen as a classic fallback");
            fallbackSession = session;
        }
    }

    public static void renderWorld(RenderLevelStageEvent event) {
        ProjectionSession session = active;
        if (session != null) session.renderWorld(event);
    }

    /**
     * Returns 0 with no session or when pos is not the session's source block; a fold for another
     * workbench's position returns 0.
     */
    public static int startFold(BlockPos pos, ProcessProfile profile, long startedAtNanos) {
        ProjectionSession session = active;
        if (session == null) return 0;
        boolean sameSource = session.source().blockPos().map(pos::equals).orElse(false);
        return sameSource ? session.startFold(profile, startedAtNanos) : 0;
    }

    public static void onScreenClosing(Screen screen) {
        // Only the current controller closed by something outside the manager is handled here;
        // active is nulled first, then the session is detached without closing the screen again.
        if (internalClosing || active == null || active.controller() != screen) return;
        ProjectionSession session = active;
        active = null;
        detachForExternalRemoval(session);
    }

    public static void onKeyPressed(ScreenEvent.KeyPressed.Pre event) {
        // Only keys sent to the focused controller are handled.
        if (active == null || active.interactionState() != InteractionState.FOCUSED
                || event.getScreen() != active.controller()) return;
        // Any key may change the controller's content, so the target is refreshed first.
        active.requestTargetRefresh();
        // Escape blurs the projection instead of closing the controller.
        if (event.getKeyCode() == GLFW.GLFW_KEY_ESCAPE) {
            event.setCanceled(true);
            tryBlurSafely();
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        // A key matching the f_92097_ mapping toggles between observing and focused.
        if (minecraft.f_91066_.f_92097_.m_90832_(event.getKeyCode(), event.getScanCode())) {
            event.setCanceled(true);
            toggleInteractionMode();
        }
    }

    /**
     * The real press is canceled and mapped into controller space; a press that maps to nothing
     * tries to leave focus.
     */
    public static void routeMousePressed(ScreenEvent.MouseButtonPressed.Pre event) {
        if (!shouldRoute(event.getScreen())) return;
        event.setCanceled(true);
        var mapped = active.mapPointer(event.getMouseX(), event.getMouseY(), false);
        if (mapped.isEmpty()) {
            tryBlurSafely();
            return;
        }
        GuiPoint point = mapped.get();
        active.requestTargetRefresh();
        // The press is recorded before dispatch so drag and release handlers see it as pressed.
        POINTER_GESTURE.press(event.getButton(), point);
        dispatchSynthetic(() -> {
            // Read at run time; if no session remains, the original event's screen receives the
            // press.
            var screen = active == null ? event.getScreen() : active.controller();
            var pre = new ScreenEvent.MouseButtonPressed.Pre(screen, point.x(), point.y(), event.getButton());
            boolean handled = MinecraftForge.EVENT_BUS.post(pre);
            if (!handled) {
                handled = screen.m_6375_(point.x(), point.y(), event.getButton());
                var post = new ScreenEvent.MouseButtonPressed.Post(
                        screen, point.x(), point.y(), event.getButton(), handled);
                MinecraftForge.EVENT_BUS.post(post);
            }
        });
    }

    /**
     * Only a release of the tracked button is forwarded; with no live mapping it falls back to the
     * gesture's last point, and with neither the gesture is reset.
     */
    public static void routeMouseReleased(ScreenEvent.MouseButtonReleased.Pre event) {
        if (!shouldRoute(event.getScreen())) return;
        event.setCanceled(true);
        var controller = active.controller();
        if (!POINTER_GESTURE.isPressed(event.getButton())) {
            // A release of a button that isn't tracked only resets state when no gesture is active.
            if (!POINTER_GESTURE.isActive()) resetPointerState(controller);
            return;
        }
        var point = active.mapPointer(event.getMouseX(), event.getMouseY(), true)
                .orElse(POINTER_GESTURE.lastPoint());
        if (point == null) {
            resetPointerState(controller);
            return;
        }
        active.requestTargetRefresh();
        dispatchSynthetic(() -> {
            var screen = active == null ? event.getScreen() : active.controller();
            var pre = new ScreenEvent.MouseButtonReleased.Pre(
                    screen, point.x(), point.y(), event.getButton());
            boolean handled = MinecraftForge.EVENT_BUS.post(pre);
            if (!handled) {
                handled = screen.m_6348_(point.x(), point.y(), event.getButton());
                var post = new ScreenEvent.MouseButtonReleased.Post(
                        screen, point.x(), point.y(), event.getButton(), handled);
                MinecraftForge.EVENT_BUS.post(post);
            }
        });
        // The gesture ends only after dispatch, and the controller gets the same call
        // resetPointerState makes.
        POINTER_GESTURE.release(event.getButton());
        controller.m_7897_(false);
    }

    /**
     * Drags are forwarded only for the tracked button; if no gesture is active, the screen gets
     * the call resetPointerState would make.
     */
    public static void routeMouseDragged(ScreenEvent.MouseDragged.Pre event) {
        if (!shouldRoute(event.getScreen())) return;
        event.setCanceled(true);
        if (!POINTER_GESTURE.isPressed(event.getMouseButton())) {
            if (!POINTER_GESTURE.isActive()) event.getScreen().m_7897_(false);
            return;
        }
        var point = active.mapPointer(event.getMouseX(), event.getMouseY(), true)
                .orElse(POINTER_GESTURE.lastPoint());
        if (point == null) return;
        // The delta is taken from the last point before drag updates it; last (10, 20) and new
        // (14, 18) give dragX 4 and dragY -2.
        GuiPoint previous = POINTER_GESTURE.lastPoint() == null ? point : POINTER_GESTURE.lastPoint();
        double dragX = point.x() - previous.x();
        double dragY = point.y() - previous.y();
        // A false result from drag skips dispatch.
        if (!POINTER_GESTURE.drag(event.getMouseButton(), point)) return;
        active.requestTargetRefresh();
        dispatchSynthetic(() -> {
            var screen = active == null ? event.getScreen() : active.controller();
            var pre = new ScreenEvent.MouseDragged.Pre(screen, point.x(), point.y(),
                    event.getMouseButton(), dragX, dragY);
            boolean canceled = MinecraftForge.EVENT_BUS.post(pre);
            if (!canceled) {
                boolean handled = screen.m_7979_(point.x(), point.y(),
                        event.getMouseButton(), dragX, dragY);
                // Unlike presses and releases, the Post event is sent only when the screen did not
                // handle the drag.
                if (!handled) {
                    var post = new ScreenEvent.MouseDragged.Post(screen, point.x(), point.y(),
                            event.getMouseButton(), dragX, dragY);
                    MinecraftForge.EVENT_BUS.post(post);
                }
            }
        });
    }

    public static void routeMouseScrolled(ScreenEvent.MouseScrolled.Pre event) {
        if (!shouldRoute(event.getScreen())) return;
        event.setCanceled(true);
        var mapped = active.mapPointer(event.getMouseX(), event.getMouseY(), false);
        // An unmapped scroll is dropped without leaving focus.
        if (mapped.isEmpty()) return;
        GuiPoint point = mapped.get();
        active.requestTargetRefresh();
        dispatchSynthetic(() -> {
            var screen = active == null ? event.getScreen() : active.controller();
            var pre = new ScreenEvent.MouseScrolled.Pre(
                    screen, point.x(), point.y(), event.getScrollDelta());
            boolean canceled = MinecraftForge.EVENT_BUS.post(pre);
            if (!canceled) {
                boolean handled = screen.m_6050_(
                        point.x(), point.y(), event.getScrollDelta());
                if (!handled) {
                    var post = new ScreenEvent.MouseScrolled.Post(
                            screen, point.x(), point.y(), event.getScrollDelta());
                    MinecraftForge.EVENT_BUS.post(post);
                }
            }
        });
    }

    /**
     * Routes only real events aimed at the focused controller; events posted by dispatchSynthetic
     * are skipped.
     */
    private static boolean shouldRoute(Screen screen) {
        return !syntheticMouseDispatch && active != null
                && active.interactionState() == InteractionState.FOCUSED
                && active.controller() == screen;
    }

    private static boolean hasActivePointerGesture() {
        return POINTER_GESTURE.isActive();
    }

    /**
     * Walks down the focused children at most 16 levels, clearing each container's focus; it stops
     * at null, at a child that is not a container, or at a container focused on itself. For
     * screen, panel, button it clears the screen and the panel, then stops at the button.
     */
    private static void clearFocusedPath(Screen controller) {
        ContainerEventHandler current = controller;
        for (int depth = 0; depth < 16; depth++) {
            var focused = current.m_7222_();
            if (focused == null) return;
            current.m_7522_(null);
            if (!(focused instanceof ContainerEventHandler handler)
                    || handler == current) return;
            current = handler;
        }
    }

    private static void recoverStalePointerState(
            Minecraft minecraft, Screen controller) {
        // -1 means no tracked button.
        int button = POINTER_GESTURE.pressedButton();
        if (button == -1) return;
        // Buttons above GLFW_MOUSE_BUTTON_8 cannot be queried, so they are reset; others are reset
        // when GLFW reports them not pressed.
        if (button > GLFW.GLFW_MOUSE_BUTTON_8
                || GLFW.glfwGetMouseButton(minecraft.m_91268_().m_85439_(), button)
                != GLFW.GLFW_PRESS) {
            resetPointerState(controller);
        }
    }

    /**
     * The flag is cleared in finally so an exception cannot leave routing switched off.
     */
    private static void dispatchSynthetic(Runnable action) {
        syntheticMouseDispatch = true;
        Screen controller = active == null ? null : active.controller();
        try {
            if (controller == null) ProjectionInputForwarding.run(action);
            else ProjectionInputForwarding.run(controller, action);
        } finally {
            syntheticMouseDispatch = false;
        }
    }

    private static void restoreClassic(ProjectionSession session) {
        // Does nothing if the session was already replaced or closed.
        if (active != session) return;
        Minecraft minecraft = Minecraft.m_91087_();
        session.releaseFocusedWidgets();
        active = null;
        renderSuppressed = false;
        resetPointerState(session.controller());
        session.destroyTarget();
        if (minecraft.f_91080_ != session.controller()) {
            // Marked before opening so the open and init hooks let this screen through instead of
            // projecting it again; a controller that is already current is not reopened.
            classicPassThrough = session.controller();
            minecraft.m_91152_(session.controller());
        }
    }

    private static void discardAfterExternalRemoval(ProjectionSession session) {
        // Used when the controller is already on its way out and only manager state must go.
        if (active != session) return; // Already detached elsewhere.
        active = null;
        detachForExternalRemoval(session);
    }

    private static void detachForExternalRemoval(ProjectionSession session) {
        renderSuppressed = false;
        resetPointerState(session.controller());
        // Marked first so tick and closeActive do not try to close the controller again.
        session.markControllerWillBeRemoved();
        session.close();
    }

    /**
     * requestControllerClose lets a workbench close through the player when its menu is still
     * open; otherwise only the screen is removed or told it is closing.
     */
    private static void closeActive(boolean requestControllerClose) {
        ProjectionSession session = active;
        if (session == null) return;
        Minecraft minecraft = Minecraft.m_91087_();
        var controller = session.controller();
        // Taken before any step changes f_91080_.
        boolean controllerWasCurrent = minecraft.f_91080_ == controller;
        session.releaseFocusedWidgets();
        active = null;
        renderSuppressed = false;
        resetPointerState(controller);

        // Keeps our screen open/close hooks out of the way while the controller is closed here.
        internalClosing = true;
        try {
            // The HoloGui close callback is cleared before the close, presumably so closing does
            // not call back into this manager.
            if (controller instanceof HoloGui holoGui) {
                ((HoloGuiAccessor) holoGui).tetraImmersion$setCloseCallback(null);
            }
            if (session.isWorkbench()) {
                var workbenchMenu = session.workbenchMenu().orElse(null);
                boolean menuStillOpen = minecraft.f_91074_ != null && workbenchMenu != null
                        && minecraft.f_91074_.f_36096_ == workbenchMenu;
                if (requestControllerClose && menuStillOpen) {
                    minecraft.f_91074_.m_6915_();
                } else if (controllerWasCurrent) {
                    minecraft.m_91152_(null);
                }
                // A workbench controller that was not current is told directly it is closing,
                // unless it is already being removed.
                if (!controllerWasCurrent && !session.controllerWillBeRemoved()) {
                    controller.m_7861_();
                }
            } else if (controllerWasCurrent) {
                minecraft.m_91152_(null);
            } else if (!session.controllerWillBeRemoved()) {
                controller.m_7861_();
            }
        } finally {
            internalClosing = false;
            session.close();
            // Runs even if closing threw, so the controller never stays in f_91080_ after the
            // session is closed.
            if (minecraft.f_91080_ == controller) {
                minecraft.f_91080_ = null;
                minecraft.f_91067_.m_91601_();
            }
        }
    }

    /**
     * Drops all state without closing the controller through the player or the screen; the final
     * mouse call depends on whether a screen remains.
     */
    public static void clear() {
        Minecraft minecraft = Minecraft.m_91087_();
        deferredScreen = null;
        pendingHoloSource = null;
        fallbackSession = null;
        controllerTransfer = null;
        CANCELED_PAUSE_AUDIO.clear();
        ProjectionSession session = active;
        active = null;
        renderSuppressed = false;
        if (session != null) {
            Screen controller = session.controller();
            if (controller instanceof HoloGui holoGui) {
                ((HoloGuiAccessor) holoGui).tetraImmersion$setCloseCallback(null);
            }
            if (minecraft.f_91080_ == controller) minecraft.f_91080_ = null;
            session.close();
        }
        // Gesture state is reset even when no session existed.
        resetPointerState(session == null ? null : session.controller());
        if (minecraft.f_91080_ == null) minecraft.f_91067_.m_91601_();
        else minecraft.f_91067_.m_91602_();
    }

    private static void resetPointerState(Screen controller) {
        POINTER_GESTURE.reset();
        if (controller != null) controller.m_7897_(false);
    }

    private static void spawnOpenEffect(ProjectionSource source) {
        // Count is the density setting's scale of 5; zero or less spawns nothing.
        if (ClientConfig.PARTICLE_DENSITY.get().scale(5) <= 0) return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) return;
        source.worldPosition(minecraft).ifPresent(position -> {
            int count = ClientConfig.PARTICLE_DENSITY.get().scale(5);
            for (int i = 0; i < count; i++) {
                // Particles lie on a ring of radius 0.18 that rises 0.28 across the set; with 5
                // particles the second sits at 72 degrees and 0.056 up.
                double phase = (double) i / Math.max(1, count);
                minecraft.f_91073_.m_7106_(ParticleTypes.f_123810_,
                        position.f_82479_ + Math.sin(phase * Math.PI * 2.0) * 0.18,
                        position.f_82480_ + phase * 0.28,
                        position.f_82481_ + Math.cos(phase * Math.PI * 2.0) * 0.18,
                        0.0, 0.012, 0.0);
            }
        });
    }

    public static Optional<ProjectionSession> activeSession() {
        return Optional.ofNullable(active);
    }

    public static boolean isRetainedController(Screen screen) {
        return screen != null && active != null && active.controller() == screen;
    }

    public static void requestTargetRefresh() {
        ProjectionSession session = active;
        if (session != null) session.requestTargetRefresh();
    }

    /**
     * Workbench to HoloGui keeps the projection only for a workbench source; HoloGui to workbench
     * keeps it only when the new workbench is at the session's source block.
     */
    private static boolean isNestedTetraTransition(ProjectionSession session,
            Screen next) {
        var current = session.controller();
        if (current instanceof WorkbenchScreen && next instanceof HoloGui) {
            // A freshly captured holosphere source starts its own projection instead.
            return session.source().kind() == ProjectionSource.Kind.WORKBENCH
                    && !hasFreshPendingHoloSource();
        }
        if (current instanceof HoloGui && next instanceof WorkbenchScreen workbench) {
            var target = workbench.m_6262_().getTileEntity().m_58899_();
            return session.source().kind() == ProjectionSource.Kind.WORKBENCH
                    && session.source().blockPos().map(target::equals).orElse(false);
        }
        return false;
    }

    /**
     * Also drops a capture older than PENDING_SOURCE_NANOS, so a stale capture is seen only once.
     */
    private static boolean hasFreshPendingHoloSource() {
        if (pendingHoloSource == null) return false;
        if (System.nanoTime() - pendingHoloSource.capturedAtNanos() > PENDING_SOURCE_NANOS) {
            pendingHoloSource = null;
            return false;
        }
        return true;
    }

    /**
     * A captured source with its nanoTime stamp.
     */
    private record PendingSource(ProjectionSource source, long capturedAtNanos) {
    }

    /**
     * Carries a session's device type, source and workbench menu from the old controller to the
     * target screen, stamped for expiry in tick.
     */
    private record PendingControllerTransfer(Screen previous,
            Screen target, DeviceType deviceType, ProjectionSource source,
            WorkbenchContainer workbenchMenu, long startedAtNanos) {
    }
}
