/*
 * Decides, frame by frame, whether a projection should be redrawn. It caps the redraw rate by
 * refresh mode, and in AUTO mode by whether the user is interacting. Pointer movement and
 * modifier-key changes open a one-second active window, during which AUTO allows 60 fps instead of
 * 30. A pointer appearing or disappearing, a changed modifier, or requestImmediate forces the next
 * call to return true. onRendered must be called after each redraw so the interval is measured
 * from it and the force is cleared.
 */
package io.github.alvano.tetraimmersion.client.projection;

import io.github.alvano.tetraimmersion.client.config.ProjectionRefreshMode;

import java.util.Optional;

public final class ProjectionRefreshLimiter {
    static final long ACTIVE_WINDOW_NANOS = 1_000_000_000L;

    private static final int ACTIVE_FPS = 60;
    private static final int IDLE_FPS = 30;

    private boolean rendered;
    private boolean forceNextRender = true;
    private long lastRenderNanos;
    private long activeUntilNanos;
    private Optional<IntPointer> previousPointer = Optional.empty();
    private boolean pointerObserved;
    /**
     * Integer.MIN_VALUE marks that no mask has been seen yet, so the first mask does not force a
     * redraw.
     */
    private int previousModifierMask = Integer.MIN_VALUE;

    public boolean shouldRender(
            long nowNanos,
            boolean targetReady,
            ProjectionRefreshMode mode,
            InteractionState interactionState,
            Optional<GuiPoint> pointer,
            int modifierMask,
            boolean requiresRealtime) {
        if (mode == null || interactionState == null || pointer == null) {
            throw new IllegalArgumentException("Projection refresh inputs cannot be null");
        }
        observePointer(nowNanos, pointer);
        if (modifierMask != previousModifierMask) {
            if (previousModifierMask != Integer.MIN_VALUE) {
                requestImmediate(nowNanos);
            }
            previousModifierMask = modifierMask;
        }
        // The limit is bypassed when the target is not ready, nothing has been rendered yet, or a
        // redraw was forced.
        if (!targetReady || !rendered || forceNextRender) {
            return true;
        }
        if (mode == ProjectionRefreshMode.UNLIMITED || (mode == ProjectionRefreshMode.AUTO && requiresRealtime)) {
            return true;
        }
        int maxFps = switch (mode) {
            // AUTO allows 60 fps while focused or inside the active window, and 30 fps otherwise.
            case AUTO -> interactionState == InteractionState.FOCUSED || nowNanos < activeUntilNanos ? ACTIVE_FPS : IDLE_FPS;
            case FPS_60 -> ACTIVE_FPS;
            case FPS_30 -> IDLE_FPS;
            case UNLIMITED -> Integer.MAX_VALUE;
        };
        long elapsedNanos = nowNanos - lastRenderNanos;
        // A negative interval, meaning the clock moved backwards, triggers a redraw rather than
        // waiting.
        if (elapsedNanos < 0L) {
            return true;
        }
        // For example, 60 fps requires 1_000_000_000 / 60 = 16_666_666 ns since the last redraw.
        return elapsedNanos >= 1_000_000_000L / maxFps;
    }

    public void onRendered(long nowNanos) {
        rendered = true;
        forceNextRender = false;
        lastRenderNanos = nowNanos;
    }

    public void requestImmediate(long nowNanos) {
        forceNextRender = true;
        extendActiveWindow(nowNanos);
    }

    private void observePointer(long nowNanos, Optional<GuiPoint> sample) {
        Optional<IntPointer> current = sample.map(point -> new IntPointer(
                (int) Math.floor(point.x()),
                (int) Math.floor(point.y())));
        // The first sample only sets the baseline, so startup does not count as movement.
        if (!pointerObserved) {
            previousPointer = current;
            pointerObserved = true;
            return;
        }
        if (current.equals(previousPointer)) {
            return;
        }
        // Moving the pointer only widens the active window, but gaining or losing it forces a
        // redraw.
        if (current.isPresent() != previousPointer.isPresent()) {
            forceNextRender = true;
        }
        previousPointer = current;
        extendActiveWindow(nowNanos);
    }

    private void extendActiveWindow(long nowNanos) {
        long requested;
        try {
            // An overflowing deadline saturates at Long.MAX_VALUE, and max keeps an existing later
            // deadline from being shortened.
            requested = Math.addExact(nowNanos, ACTIVE_WINDOW_NANOS);
        } catch (ArithmeticException ignored) {
            requested = Long.MAX_VALUE;
        }
        activeUntilNanos = Math.max(activeUntilNanos, requested);
    }

    private record IntPointer(int x, int y) {
    }
}
