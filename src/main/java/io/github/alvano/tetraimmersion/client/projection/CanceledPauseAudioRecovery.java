package io.github.alvano.tetraimmersion.client.projection;

/**
 * Remembers that a canceled pause would have paused audio, and reports it once.
 */
final class CanceledPauseAudioRecovery {
    private boolean pending;

    /**
     * This only ever sets the flag. Clearing happens in poll or clear.
     */
    void arm(final boolean vanillaWillPauseAudio) {
        if (vanillaWillPauseAudio) {
            this.pending = true;
        }
    }

    /**
     * Consumes the pending flag. Returns true only if it was set and a world
     * is loaded while neither a screen nor the pause overlay is showing.
     */
    boolean poll(final boolean hasWorld,
                 final boolean hasScreen,
                 final boolean hasPauseOverlay) {
        if (!this.pending) {
            return false;
        }
        // The flag is consumed even when the result is false, so a later poll cannot fire for the
        // same arm.
        this.pending = false;
        return hasWorld && !hasScreen && !hasPauseOverlay;
    }

    void clear() {
        this.pending = false;
    }
}
