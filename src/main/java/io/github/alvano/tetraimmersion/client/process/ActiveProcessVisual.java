/*
 * Tracks one running process effect on a workbench. It pairs the effect's context and profile with
 * a start time in nanoseconds, so callers can read its progress and tell when the profile's
 * duration has run out.
 */
package io.github.alvano.tetraimmersion.client.process;

import net.minecraft.util.Mth;

public final class ActiveProcessVisual {
    private final ProcessContext context;
    private final ProcessProfile profile;
    private final long startedAtNanos;

    public ActiveProcessVisual(ProcessContext context, ProcessProfile profile) {
        this(context, profile, System.nanoTime());
    }

    /**
     * The start time can be set here, which lets ProcessEffects date a scheduled effect from its
     * planned start rather than from the moment of creation.
     */
    ActiveProcessVisual(ProcessContext context, ProcessProfile profile, long startedAtNanos) {
        this.context = context;
        this.profile = profile;
        this.startedAtNanos = startedAtNanos;
    }

    public float progress() {
        // Divides elapsed nanoseconds by durationMs converted to nanoseconds, with bounds 0 and 1
        // passed to Mth.m_14036_. For example, 260 ms into a 520 ms profile gives 0.5.
        return Mth.m_14036_((System.nanoTime() - startedAtNanos) / (profile.durationMs() * 1_000_000F), 0F, 1F);
    }

    public boolean expired() {
        return progress() >= 1F;
    }

    public ProcessContext context() { return context; }

    public ProcessProfile profile() { return profile; }
}
