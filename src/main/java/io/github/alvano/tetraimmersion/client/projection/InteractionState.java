/*
 * Two interaction states, OBSERVING and FOCUSED, chosen between by FocusTogglePolicy.
 */
package io.github.alvano.tetraimmersion.client.projection;

public enum InteractionState {
    OBSERVING,
    FOCUSED
}
