/*
 * Describes a three-phase offset fraction over elapsed milliseconds. It moves smoothly from
 * startFraction to 1, holds at 1, returns smoothly to 0 and then stays at 0. The static helpers
 * derive the pixel distance and a shortened move-out time for starting partway along, and
 * fromProfile builds a timeline from a ProcessProfile.
 */
package io.github.alvano.tetraimmersion.client.projection;

import io.github.alvano.tetraimmersion.client.process.ProcessProfile;

import net.minecraft.util.Mth;

/**
 * @param startFraction offset fraction at elapsed time zero, between 0 and 1
 */
public record PanelFoldTimeline(int moveOutMs,
                                int stationaryMs,
                                int returnMs,
                                double startFraction) {
    public PanelFoldTimeline(final int moveOutMs,
                             final int stationaryMs,
                             final int returnMs) {
        this(moveOutMs, stationaryMs, returnMs, 0.0);
    }

    public PanelFoldTimeline {
        // returnMs must be positive because offsetFraction divides by it; a zero moveOutMs is
        // allowed and makes any positive elapsed time go straight to the hold at 1.
        if (moveOutMs < 0 || stationaryMs < 0 || returnMs <= 0
                || !Double.isFinite(startFraction)
                || startFraction < 0.0 || startFraction > 1.0) {
            throw new IllegalArgumentException("Invalid panel fold timeline");
        }
    }

    public static PanelFoldTimeline fromProfile(final ProcessProfile profile) {
        return new PanelFoldTimeline(
                profile.panelMoveMs(),
                profile.panelStationaryMs(),
                profile.panelReturnMs(),
                0.0);
    }

    public int totalDurationMs() {
        return this.moveOutMs + this.stationaryMs + this.returnMs;
    }

    /**
     * Returns the larger of the profile's pixel offset and half the capture
     * width plus a 16 pixel margin.
     */
    public static int effectivePixels(final int profilePixels, final int captureWidth) {
        // e.g. capture width 200 and profile 50 give max(50, 116) = 116, and a zero capture width
        // still yields 16.
        final int contentClearancePixels = Math.max(1, captureWidth) / 2 + 16;
        return Math.max(Math.max(0, profilePixels), contentClearancePixels);
    }

    /**
     * Scales the move-out duration to the travel remaining from the start
     * fraction; returns 0 when no travel remains.
     */
    public static int scaledMoveOutMs(final int fullMoveOutMs,
                                      final double startFraction) {
        final double clamped = Mth.m_14008_(startFraction, 0.0, 1.0);
        if (fullMoveOutMs <= 0 || clamped >= 0.999999) {
            return 0;
        }
        // e.g. 300 ms from fraction 0.5 gives ceil(150) = 150; the max keeps any remaining travel
        // at 1 ms or more.
        return Math.max(1, (int) Math.ceil(fullMoveOutMs * (1.0 - clamped)));
    }

    public double offsetFraction(final double elapsedMs) {
        if (elapsedMs <= 0.0) {
            return this.startFraction;
        }
        // e.g. with moveOut 200, stationary 100, return 300 and start 0.5, 100 ms gives 0.5 + 0.5
        // * smoothStep(0.5) = 0.75, 250 ms gives 1.0, 450 ms gives 0.5, and from 600 ms on the
        // result is 0.
        if (this.moveOutMs > 0 && elapsedMs < this.moveOutMs) {
            final double progress = smoothStep(elapsedMs / this.moveOutMs);
            return this.startFraction + (1.0 - this.startFraction) * progress;
        }
        final double returnStart = this.moveOutMs + this.stationaryMs;
        if (elapsedMs < returnStart) {
            return 1.0;
        }
        if (elapsedMs < totalDurationMs()) {
            return 1.0 - smoothStep((elapsedMs - returnStart) / this.returnMs);
        }
        return 0.0;
    }

    /**
     * Computes 3x^2 - 2x^3 on the clamped input, giving 0 at 0 and 1 at 1 with zero slope at both
     * ends, so each phase starts and stops without a jump in speed.
     */
    private static double smoothStep(final double value) {
        final double clamped = Mth.m_14008_(value, 0.0, 1.0);
        return clamped * clamped * (3.0 - 2.0 * clamped);
    }
}
