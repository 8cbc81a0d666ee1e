/*
 * Checks ProjectionRefreshLimiter's choice of whether a panel frame renders. Each check is fed a
 * time in nanoseconds, the refresh mode, the pointer, modifier bits and a realtime flag.
 * onRendered records the frame that the next interval is measured from.
 */
package io.github.alvano.tetraimmersion.client.projection;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.alvano.tetraimmersion.client.config.ProjectionRefreshMode;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class ProjectionRefreshLimiterTest {
    /**
     * One millisecond in nanoseconds; every time below is a multiple of it.
     */
    private static final long MS = 1_000_000L;
    private static final Optional<GuiPoint> NOWHERE = Optional.empty();

    /**
     * Fixes the second argument to true and the state to OBSERVING, so only time, mode, pointer,
     * modifiers and realtime vary between calls.
     */
    private static boolean render(ProjectionRefreshLimiter limiter, long now, ProjectionRefreshMode mode, Optional<GuiPoint> pointer,
            int modifiers, boolean realtime) {
        return limiter.shouldRender(now, true, mode, InteractionState.OBSERVING, pointer, modifiers, realtime);
    }

    @Test
    void autoRunsAtThirtyWhenIdleAndSixtyAfterThePointerMoves() {
        ProjectionRefreshLimiter limiter = new ProjectionRefreshLimiter();
        long start = 10_000 * MS;
        assertTrue(render(limiter, start, ProjectionRefreshMode.AUTO, NOWHERE, 0, false), "the first frame always renders");
        limiter.onRendered(start);
        // 20 ms after a render is under an idle AUTO interval of about 33 ms, so it is refused; 34
        // ms passes.
        assertFalse(render(limiter, start + 20 * MS, ProjectionRefreshMode.AUTO, NOWHERE, 0, false));
        assertTrue(render(limiter, start + 34 * MS, ProjectionRefreshMode.AUTO, NOWHERE, 0, false));
        limiter.onRendered(start + 34 * MS);

        assertTrue(render(limiter, start + 40 * MS, ProjectionRefreshMode.AUTO, Optional.of(new GuiPoint(5, 5)), 0, false),
                "the pointer arriving forces a render");
        limiter.onRendered(start + 40 * MS);
        // The pointer moved again, and 18 ms after the last render this renders where idle AUTO
        // would not.
        assertTrue(render(limiter, start + 58 * MS, ProjectionRefreshMode.AUTO, Optional.of(new GuiPoint(6, 5)), 0, false));
        assertTrue(render(limiter, start + 59 * MS, ProjectionRefreshMode.AUTO, Optional.of(new GuiPoint(6, 5)), 0, true),
                "carrying or dragging renders every frame");
    }

    @Test
    void fixedRatesAndForcedRenders() {
        ProjectionRefreshLimiter limiter = new ProjectionRefreshLimiter();
        long start = 10_000 * MS;
        render(limiter, start, ProjectionRefreshMode.FPS_30, NOWHERE, 0, false);
        limiter.onRendered(start);
        // In FPS_30 the realtime flag does not cut the interval, unlike in AUTO.
        assertFalse(render(limiter, start + 20 * MS, ProjectionRefreshMode.FPS_30, NOWHERE, 0, true));
        // The refused frame called no onRendered, so FPS_60 still measures 20 ms from the start
        // and renders.
        assertTrue(render(limiter, start + 20 * MS, ProjectionRefreshMode.FPS_60, NOWHERE, 0, false));
        assertTrue(render(limiter, start + 21 * MS, ProjectionRefreshMode.FPS_30, NOWHERE, 1, false), "a modifier key change forces a render");
        limiter.onRendered(start + 21 * MS);
        // After requestImmediate, a check at that time renders even 1 ms after the last frame.
        limiter.requestImmediate(start + 22 * MS);
        assertTrue(render(limiter, start + 22 * MS, ProjectionRefreshMode.FPS_30, NOWHERE, 1, false));
    }
}
