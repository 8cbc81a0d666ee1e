/*
 * Turns the time since the current hint context appeared into an opacity: full for the hold
 * period, then a linear fade to zero. update restarts the clock only when the context changes by
 * equals, so calling it every frame with an equal context keeps the fade running; a null context
 * or clear() makes opacity zero.
 */
package io.github.alvano.tetraimmersion.client.interaction;

import java.util.Objects;

final class HintVisibilityTimeline {
    static final long DEFAULT_HOLD_NANOS = 2_500_000_000L;
    static final long DEFAULT_FADE_NANOS = 1_000_000_000L;

    private final long holdNanos;
    private final long fadeNanos;
    private Object context;
    private long startedAtNanos;

    HintVisibilityTimeline() {
        this(DEFAULT_HOLD_NANOS, DEFAULT_FADE_NANOS);
    }

    HintVisibilityTimeline(long holdNanos, long fadeNanos) {
        // fadeNanos must be positive because opacity divides by it.
        if (holdNanos < 0L || fadeNanos <= 0L) {
            throw new IllegalArgumentException("Hint timing must have a non-negative hold and positive fade");
        }
        this.holdNanos = holdNanos;
        this.fadeNanos = fadeNanos;
    }

    void update(Object nextContext, long nowNanos) {
        if (nextContext == null) {
            clear();
        } else if (!Objects.equals(context, nextContext)) {
            context = nextContext;
            startedAtNanos = nowNanos;
        }
    }

    float opacity(long nowNanos) {
        if (context == null) {
            return 0.0F;
        }
        if (nowNanos <= startedAtNanos) {
            return 1.0F;
        }
        long elapsed = nowNanos - startedAtNanos;
        if (elapsed <= holdNanos) {
            return 1.0F;
        }
        if (elapsed >= holdNanos + fadeNanos) {
            return 0.0F;
        }
        // With the defaults, 3 s elapsed gives 1 - 0.5 / 1 = 0.5.
        return 1.0F - (float) (elapsed - holdNanos) / fadeNanos;
    }

    void clear() {
        context = null;
        startedAtNanos = 0L;
    }
}
