/*
 * Decides the next interaction state when focus is toggled. OBSERVING always becomes FOCUSED; from
 * any other state, a pointer gesture keeps FOCUSED and reports POINTER_GESTURE, and otherwise the
 * state returns to OBSERVING. isBlocked is true exactly when the block reason is not NONE.
 */
package io.github.alvano.tetraimmersion.client.projection;

public final class FocusTogglePolicy {
    private FocusTogglePolicy() {
    }

    public static Decision decide(final InteractionState currentState,
                                  final boolean pointerGesture) {
        if (currentState == InteractionState.OBSERVING) {
            return new Decision(InteractionState.FOCUSED, BlockReason.NONE);
        }
        if (pointerGesture) {
            return new Decision(InteractionState.FOCUSED, BlockReason.POINTER_GESTURE);
        }
        return new Decision(InteractionState.OBSERVING, BlockReason.NONE);
    }

    public enum BlockReason {
        NONE,
        POINTER_GESTURE
    }

    public record Decision(InteractionState targetState, BlockReason blockReason) {
        public boolean isBlocked() {
            return this.blockReason != BlockReason.NONE;
        }
    }
}
