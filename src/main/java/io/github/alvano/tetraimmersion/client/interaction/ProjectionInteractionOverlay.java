/*
 * Routes world input to an observed workbench projection and draws a fading hint for it. Attack,
 * use and pick inputs, arriving either as key-mapping triggers in onInteraction or as raw presses
 * in onMouseButton, are left to the world, swallowed, or forwarded as a press and release at the
 * session's GuiPoint, with ObservedPointerPolicy choosing for attack and use. Forwarding installs
 * the controller screen in f_91080_ for the dispatch. A press that starts a Tetra slider drag
 * either hands off to focus mode or parks its release in pendingObservedRelease until
 * afterRenderTick. render picks a panel or workbench hint each frame and feeds its identity to the
 * shared HintVisibilityTimeline.
 */
package io.github.alvano.tetraimmersion.client.interaction;

import com.mojang.blaze3d.platform.InputConstants;

import io.github.alvano.tetraimmersion.client.config.ClientConfig;
import io.github.alvano.tetraimmersion.client.projection.GuiPoint;
import io.github.alvano.tetraimmersion.client.projection.InteractionState;
import io.github.alvano.tetraimmersion.client.projection.ProjectionInputForwarding;
import io.github.alvano.tetraimmersion.client.projection.ProjectionManager;
import io.github.alvano.tetraimmersion.client.projection.ProjectionSession;
import io.github.alvano.tetraimmersion.client.projection.ProjectionSource;
import io.github.alvano.tetraimmersion.mixin.tetra.GuiSliderSegmentedAccessor;
import io.github.alvano.tetraimmersion.mixin.tetra.WorkbenchScreenAccessor;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

import org.lwjgl.glfw.GLFW;

import se.mickelus.mutil.gui.GuiElement;
import se.mickelus.tetra.blocks.workbench.gui.WorkbenchScreen;
import se.mickelus.tetra.gui.GuiSliderSegmented;

public final class ProjectionInteractionOverlay {
    private static final int TEXT_RGB = 0xf4f4f4;
    private static final int BACKGROUND_RGB = 0x000000;
    private static final int MAX_TEXT_ALPHA = 0xe8;
    private static final int MAX_BACKGROUND_ALPHA = 0x70;
    private static final int LEFT_MARGIN = 8;
    private static final int BOTTOM_MARGIN = 30;
    private static final int HORIZONTAL_PADDING = 4;
    private static final int VERTICAL_PADDING = 2;
    /**
     * Shared by every render call; its context is the current HintIdentity, and render clears it
     * whenever there is no candidate.
     */
    private static final HintVisibilityTimeline HINT_TIMELINE = new HintVisibilityTimeline();
    /**
     * Release deferred from dispatchObservedClick while a slider drag is in progress; consumed
     * once by afterRenderTick and dropped by clear().
     */
    private static PendingObservedRelease pendingObservedRelease;

    private ProjectionInteractionOverlay() {
    }

    /**
     * Returns true when the trigger was canceled and its swing suppressed. False leaves the event
     * untouched, as happens for anything other than attack, use or pick, when WORLD_PROJECTION is
     * off, when shouldPassTetraScrollUse claims a use, or when the world should get the input.
     */
    public static boolean onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        if (!ClientConfig.WORLD_PROJECTION.get()) {
            return false;
        }
        if (!event.isAttack() && !event.isUseItem() && !event.isPickBlock()) {
            return false;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (event.isUseItem() && WorldWorkbenchInteraction.shouldPassTetraScrollUse(minecraft, event.getHand())) {
            return false;
        }
        if (event.isPickBlock()) {
            var focused = ProjectionManager.activeSession()
                    .filter(candidate -> candidate.interactionState() == InteractionState.FOCUSED)
                    .orElse(null);
            if (focused != null) {
                // A focused session toggles back without checking the world crosshair.
                ProjectionManager.toggleInteractionMode();
                event.setCanceled(true);
                event.setSwingHand(false);
                return true;
            }
        }
        var session = observedSession(minecraft);
        boolean crosshairHit = session != null && session.crosshairHitsContent(minecraft);

        if (event.isPickBlock()) {
            // Pick with no observed content under the crosshair stays a normal world pick.
            if (!crosshairHit) {
                return false;
            }
            ProjectionManager.toggleInteractionMode();
        } else {
            // Attack and use follow ObservedPointerPolicy; BLOCK_WORLD cancels the event without
            // forwarding anything.
            var decision = observedPointerDecision(session, crosshairHit);
            if (decision == ObservedPointerPolicy.Decision.PASS_TO_WORLD) {
                return false;
            }
            if (decision == ObservedPointerPolicy.Decision.ROUTE_TO_PANEL) {
                // Attack forwards as the left button and use as the right; a focused drag is
                // allowed only when the triggering mapping is bound to a mouse key.
                dispatchObservedClick(minecraft, session, event.isAttack() ? GLFW.GLFW_MOUSE_BUTTON_LEFT : GLFW.GLFW_MOUSE_BUTTON_RIGHT,
                        event.getKeyMapping().getKey().m_84868_() == InputConstants.Type.MOUSE);
            }
        }
        event.setCanceled(true);
        event.setSwingHand(false);
        return true;
    }

    /**
     * Raw-button counterpart of onInteraction: presses that reach the panel, are blocked or toggle
     * focus are latched in InputGestureLatch and canceled, and later presses of that button are
     * canceled until its release.
     */
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        if (!ClientConfig.WORLD_PROJECTION.get()) {
            return;
        }
        // Releases are never canceled here; they only unlatch the button so its next press is
        // examined again.
        if (event.getAction() == GLFW.GLFW_RELEASE) {
            InputGestureLatch.releaseMouseButton(event.getButton());
            return;
        }
        if (event.getAction() != GLFW.GLFW_PRESS) {
            return;
        }
        // A button still latched from an earlier gesture is swallowed before any session lookup.
        if (InputGestureLatch.isMouseButtonConsumed(event.getButton())) {
            event.setCanceled(true);
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (WorldWorkbenchInteraction.shouldPassTetraScrollMouseUse(minecraft)) {
            return;
        }
        // One button may match several mappings: a pick match takes the pick path, and among the
        // rest an attack match forwards as left and anything else as right.
        boolean attack = minecraft.f_91066_.f_92096_.m_90830_(event.getButton());
        boolean use = minecraft.f_91066_.f_92095_.m_90830_(event.getButton());
        boolean pick = minecraft.f_91066_.f_92097_.m_90830_(event.getButton());
        if (!attack && !use && !pick) {
            return;
        }

        if (pick) {
            var focused = ProjectionManager.activeSession()
                    .filter(candidate -> candidate.interactionState() == InteractionState.FOCUSED)
                    .orElse(null);
            if (focused != null) {
                // A focused session toggles back on the raw mouse button and latches it.
                ProjectionManager.toggleInteractionMode();
                InputGestureLatch.consumeMouseButton(event.getButton());
                event.setCanceled(true);
                return;
            }
        }

        var session = observedSession(minecraft);
        boolean crosshairHit = session != null && session.crosshairHitsContent(minecraft);
        if (pick) {
            if (!crosshairHit) {
                return;
            }
            ProjectionManager.toggleInteractionMode();
        } else {
            var decision = observedPointerDecision(session, crosshairHit);
            if (decision == ObservedPointerPolicy.Decision.PASS_TO_WORLD) {
                return;
            }
            if (decision == ObservedPointerPolicy.Decision.ROUTE_TO_PANEL) {
                // Raw presses always come from the mouse, so focused drag is always allowed here.
                dispatchObservedClick(minecraft, session, attack ? GLFW.GLFW_MOUSE_BUTTON_LEFT : GLFW.GLFW_MOUSE_BUTTON_RIGHT, true);
            }
        }
        InputGestureLatch.consumeMouseButton(event.getButton());
        event.setCanceled(true);
    }

    /**
     * Forwards the wheel to the observed panel only when the crosshair hits its content and the
     * session's source kind is not HELD; if currentPointer yields no point the event passes
     * through untouched.
     */
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        if (!ClientConfig.WORLD_PROJECTION.get()) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        var session = observedSessionAtCrosshair(minecraft);
        if (session == null || session.source().kind() == ProjectionSource.Kind.HELD) {
            return;
        }

        GuiPoint point = session.currentPointer(minecraft, false).orElse(null);
        if (point == null) {
            return;
        }
        Screen screen = session.controller();
        session.requestTargetRefresh();
        Screen previous = minecraft.f_91080_;
        // f_91080_ points at the controller for the dispatch and is restored only if no handler
        // replaced it.
        minecraft.f_91080_ = screen;
        try {
            ProjectionInputForwarding.run(screen, () -> {
                var pre = new ScreenEvent.MouseScrolled.Pre(screen, point.x(), point.y(), event.getScrollDelta());
                boolean canceled = MinecraftForge.EVENT_BUS.post(pre);
                // A canceled Pre skips both the screen's m_6050_ call and the Post event; Post is
                // posted only when m_6050_ returns false.
                if (!canceled) {
                    boolean handled = screen.m_6050_(point.x(), point.y(), event.getScrollDelta());
                    if (!handled) {
                        MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseScrolled.Post(
                                screen, point.x(), point.y(), event.getScrollDelta()));
                    }
                }
            });
        } finally {
            if (minecraft.f_91080_ == screen) {
                minecraft.f_91080_ = previous;
            }
        }
        // The panel took the wheel, so it must not also scroll the hotbar.
        event.setCanceled(true);
    }

    /**
     * Draws at most one hint per frame, only when WORLD_PROJECTION is on, f_91074_ and f_91073_
     * are non-null, f_91080_ is null and the active session is not FOCUSED. Every early exit
     * except the two fade cut-offs clears the timeline, so the hold restarts next time.
     */
    public static void render(GuiGraphics graphics) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (!ClientConfig.WORLD_PROJECTION.get() || minecraft.f_91074_ == null
                || minecraft.f_91073_ == null || minecraft.f_91080_ != null) {
            HINT_TIMELINE.clear();
            return;
        }

        var session = ProjectionManager.activeSession().orElse(null);
        if (session != null && session.interactionState() == InteractionState.FOCUSED) {
            HINT_TIMELINE.clear();
            return;
        }

        HintCandidate candidate = panelHint(minecraft, session);
        if (candidate == null) {
            candidate = workbenchHint(minecraft);
        }
        if (candidate == null) {
            HINT_TIMELINE.clear();
            return;
        }

        long now = System.nanoTime();
        // Because HintIdentity compares owner and resolved text, a new session, another workbench
        // hint or different key text restarts the hold, while the same identity keeps fading.
        HINT_TIMELINE.update(candidate.identity(), now);
        float opacity = HINT_TIMELINE.opacity(now);
        // Returning without clear keeps the faded identity in the timeline, so the hint stays
        // hidden instead of reappearing on the next frame.
        if (opacity <= 0.0F) {
            return;
        }

        Font font = minecraft.f_91062_;
        int guiWidth = minecraft.m_91268_().m_85445_();
        int guiHeight = minecraft.m_91268_().m_85446_();
        int maxTextWidth = candidate.anchor().maxTextWidth(guiWidth, LEFT_MARGIN, HORIZONTAL_PADDING);
        List<FormattedCharSequence> lines = font.m_92923_(candidate.hint(), maxTextWidth);
        if (lines.isEmpty()) {
            HINT_TIMELINE.clear();
            return;
        }

        // The block is as wide as its widest wrapped line and f_92714_ tall per line, the same
        // step used to place each line below.
        int textWidth = lines.stream().mapToInt(font::m_92724_).max().orElse(0);
        int textHeight = lines.size() * font.f_92714_;
        int x = candidate.anchor().x(guiWidth, textWidth, LEFT_MARGIN);
        int y = candidate.anchor().y(guiHeight, textHeight, VERTICAL_PADDING, BOTTOM_MARGIN);

        int backgroundColor = colorWithOpacity(BACKGROUND_RGB, MAX_BACKGROUND_ALPHA, opacity);
        int textColor = colorWithOpacity(TEXT_RGB, MAX_TEXT_ALPHA, opacity);
        // An alpha byte below 4 is skipped: with MAX_TEXT_ALPHA 232 that is any opacity under
        // about 0.015, since 232 × 0.015 rounds to 3.
        if (textColor >>> 24 < 4) {
            return;
        }

        // The box passed to m_280509_ extends the text block by HORIZONTAL_PADDING and
        // VERTICAL_PADDING on each side and is drawn before the lines.
        graphics.m_280509_(
                x - HORIZONTAL_PADDING,
                y - VERTICAL_PADDING,
                x + textWidth + HORIZONTAL_PADDING,
                y + textHeight + VERTICAL_PADDING,
                backgroundColor
        );
        for (int i = 0; i < lines.size(); i++) {
            graphics.m_280649_(font, lines.get(i), x, y + i * font.f_92714_, textColor, true);
        }
    }

    /**
     * Drops the hint timeline and any deferred release, so a release parked before clear() is
     * never sent.
     */
    public static void clear() {
        HINT_TIMELINE.clear();
        pendingObservedRelease = null;
    }

    /**
     * Sends the release parked by dispatchObservedClick at most once: the field is cleared first,
     * and the release is delivered only if an observing, still valid session has the same
     * controller screen, otherwise it is dropped.
     */
    public static void afterRenderTick() {
        PendingObservedRelease pending = pendingObservedRelease;
        if (pending == null) {
            return;
        }
        pendingObservedRelease = null;
        var session = observedSession(Minecraft.m_91087_());
        if (session == null || session.controller() != pending.screen()) {
            return;
        }
        dispatchObservedRelease(Minecraft.m_91087_(), pending.screen(), pending.point(), pending.button());
    }

    /**
     * Returns a hint only for an OBSERVING session whose content is under the crosshair; HELD
     * sources get a one-key hint beside the panel, others a three-key hint in the lower left.
     */
    private static HintCandidate panelHint(Minecraft minecraft, ProjectionSession session) {
        if (session == null
                || session.interactionState() != InteractionState.OBSERVING
                || !session.crosshairHitsContent(minecraft)) {
            return null;
        }
        boolean held = session.source().kind() == ProjectionSource.Kind.HELD;
        Component hint = held
                ? Component.m_237110_("tetra_immersion.projection.held_focus",
                minecraft.f_91066_.f_92097_.m_90863_())
                : Component.m_237110_("tetra_immersion.projection.crosshair_focus",
                minecraft.f_91066_.f_92096_.m_90863_(),
                minecraft.f_91066_.f_92095_.m_90863_(),
                minecraft.f_91066_.f_92097_.m_90863_());
        HintAnchor anchor = held ? HintAnchor.HELD_PANEL_SIDE : HintAnchor.LOWER_LEFT;
        // The session is the identity owner, so switching sessions restarts the hold even with
        // identical text.
        return new HintCandidate(new HintIdentity(session, hint.getString()), hint, anchor);
    }

    /**
     * Maps the workbench hint to a translated line anchored lower left; EXTRACT names two
     * mappings, the other hints only f_92095_, and NONE gives no hint.
     */
    private static HintCandidate workbenchHint(Minecraft minecraft) {
        var hint = WorldWorkbenchInteraction.currentHint(minecraft);
        if (hint == WorldWorkbenchInteraction.Hint.EXTRACT) {
            Component text = Component.m_237110_("tetra_immersion.workbench.extract",
                    minecraft.f_91066_.f_92090_.m_90863_(),
                    minecraft.f_91066_.f_92095_.m_90863_());
            return new HintCandidate(new HintIdentity(hint, text.getString()), text, HintAnchor.LOWER_LEFT);
        }
        String key = switch (hint) {
            case INSERT_TARGET -> "tetra_immersion.workbench.insert_target";
            case INSERT_MATERIAL -> "tetra_immersion.workbench.insert_material";
            case CRAFT -> "tetra_immersion.workbench.craft";
            case ACTION -> "tetra_immersion.workbench.action";
            case CHOOSE -> "tetra_immersion.workbench.choose";
            case SWITCH -> "tetra_immersion.workbench.switch";
            // The switch must cover every Hint constant; EXTRACT was already handled above, and
            // both map to no key.
            case EXTRACT, NONE -> null;
        };
        if (key == null) {
            return null;
        }
        Component text = Component.m_237110_(key, minecraft.f_91066_.f_92095_.m_90863_());
        return new HintCandidate(new HintIdentity(hint, text.getString()), text, HintAnchor.LOWER_LEFT);
    }

    /**
     * Clamps opacity to [0, 1], scales maxAlpha by it and places the result in the top byte over
     * the low 24 RGB bits; for example MAX_BACKGROUND_ALPHA 112 at opacity 0.5 gives alpha 56.
     */
    private static int colorWithOpacity(int rgb, int maxAlpha, float opacity) {
        float clamped = Math.max(0F, Math.min(1F, opacity));
        int alpha = Math.round(maxAlpha * clamped);
        return (alpha << 24) | (rgb & 0x00ffffff);
    }

    /**
     * Sends a press at the session's current pointer to its controller screen. It then either
     * sends the matching release at once, hands off to focus mode, or defers the release when a
     * Tetra slider is dragging afterwards.
     */
    private static void dispatchObservedClick(Minecraft minecraft, ProjectionSession session, int button,
                                              boolean allowFocusedDrag) {
        GuiPoint point = session.currentPointer(minecraft, false).orElse(null);
        if (point == null) {
            return;
        }
        Screen screen = session.controller();
        session.requestTargetRefresh();
        Screen previous = minecraft.f_91080_;
        minecraft.f_91080_ = screen;
        boolean[] focusedDrag = new boolean[] { false };
        try {
            ProjectionInputForwarding.run(screen, () -> {
                var pressed = new ScreenEvent.MouseButtonPressed.Pre(screen, point.x(), point.y(), button);
                // post returns true when a listener canceled the Pre event; the screen's m_6375_
                // and the Post event run only otherwise.
                boolean handled = MinecraftForge.EVENT_BUS.post(pressed);
                if (!handled) {
                    handled = screen.m_6375_(point.x(), point.y(), button);
                    MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Post(
                            screen, point.x(), point.y(), button, handled));
                }
                // If the press swapped f_91080_ to another screen, no release is sent and the
                // finally block leaves that screen in place.
                if (minecraft.f_91080_ != screen) {
                    return;
                }
                if (isTetraSliderDragging(screen)) {
                    // focusWithPointerGesture is asked only when allowFocusedDrag is set; if it
                    // declines, the release waits for afterRenderTick.
                    if (allowFocusedDrag && ProjectionManager.focusWithPointerGesture(button, point)) {
                        // The slider drag continues in focus mode; latch the button so the world
                        // does not also receive it.
                        InputGestureLatch.consumeMouseButton(button);
                        focusedDrag[0] = true;
                    } else {
                        pendingObservedRelease = new PendingObservedRelease(screen, point, button);
                    }
                } else {
                    // Without a drag the click is completed immediately with a release at the same
                    // point and button.
                    dispatchObservedRelease(minecraft, screen, point, button);
                }
            });
        } finally {
            // After a focus handoff the controller stays in f_91080_.
            if (minecraft.f_91080_ == screen && !focusedDrag[0]) {
                minecraft.f_91080_ = previous;
            }
        }
    }

    /**
     * Delivers a release the way dispatchObservedClick delivers its press: a canceled Pre skips
     * m_6348_ and Post, and f_91080_ is restored only if it still holds the controller.
     */
    private static void dispatchObservedRelease(Minecraft minecraft, Screen screen, GuiPoint point, int button) {
        // The controller is made the current screen while the release is delivered.
        Screen previous = minecraft.f_91080_;
        minecraft.f_91080_ = screen;
        try {
            ProjectionInputForwarding.run(screen, () -> {
                var released = new ScreenEvent.MouseButtonReleased.Pre(screen, point.x(), point.y(), button);
                boolean handled = MinecraftForge.EVENT_BUS.post(released);
                if (!handled) {
                    handled = screen.m_6348_(point.x(), point.y(), button);
                    MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Post(
                            screen, point.x(), point.y(), button, handled));
                }
            });
        } finally {
            if (minecraft.f_91080_ == screen) {
                minecraft.f_91080_ = previous;
            }
        }
    }

    /**
     * Only a WorkbenchScreen is inspected, through the accessor's default GUI root; any other
     * screen reports no drag.
     */
    private static boolean isTetraSliderDragging(Screen screen) {
        if (screen instanceof WorkbenchScreen workbench) {
            GuiElement root = ((WorkbenchScreenAccessor) workbench).tetraImmersion$getDefaultGui();
            return containsDraggingSlider(root);
        }
        return false;
    }

    /**
     * Depth-first search that stops at the first dragging GuiSliderSegmented; null or invisible
     * elements prune their whole subtree.
     */
    private static boolean containsDraggingSlider(GuiElement element) {
        if (element == null || !element.isVisible()) {
            return false;
        }
        if (element instanceof GuiSliderSegmented slider
                && ((GuiSliderSegmentedAccessor) slider).tetraImmersion$isDragging()) {
            return true;
        }
        for (GuiElement child : element.getChildren()) {
            if (containsDraggingSlider(child)) {
                return true;
            }
        }
        return false;
    }

    private static ProjectionSession observedSessionAtCrosshair(Minecraft minecraft) {
        var session = observedSession(minecraft);
        return session != null && session.crosshairHitsContent(minecraft) ? session : null;
    }

    /**
     * The active session counts only while OBSERVING and isStillValid; FOCUSED or invalid sessions
     * yield null.
     */
    private static ProjectionSession observedSession(Minecraft minecraft) {
        return ProjectionManager.activeSession()
                .filter(session -> session.interactionState() == InteractionState.OBSERVING)
                .filter(session -> session.isStillValid(minecraft))
                .orElse(null);
    }

    /**
     * heldProjection is true for HELD sources, and carriedStack only when a workbench menu exists
     * and !menu.m_142621_().m_41619_() holds; with no session all three flags are false.
     */
    private static ObservedPointerPolicy.Decision observedPointerDecision(ProjectionSession session,
                                                                          boolean crosshairHit) {
        return ObservedPointerPolicy.decide(
                session != null,
                crosshairHit,
                session != null && session.source().kind() == ProjectionSource.Kind.HELD,
                session != null && session.workbenchMenu()
                        .map(menu -> !menu.m_142621_().m_41619_()).orElse(false));
    }

    private record HintIdentity(Object owner, String text) {}

    private record HintCandidate(HintIdentity identity, Component hint, HintAnchor anchor) {}

    private record PendingObservedRelease(Screen screen, GuiPoint point, int button) {}
}
