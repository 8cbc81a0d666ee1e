/*
 * Checks that ProjectionInputForwarding.isActive is true only while run executes an action,
 * survives nested runs and is reset when the action throws.
 */
package io.github.alvano.tetraimmersion.client.projection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ProjectionInputForwardingTest {
    @Test
    void activeOnlyInsideRunsAndUntilTheOutermostEnds() {
        List<Boolean> seen = new ArrayList<>();
        assertFalse(ProjectionInputForwarding.isActive());
        ProjectionInputForwarding.run(() -> {
            // The inner run records true, and the outer records true again after the inner ends,
            // so an inner end must not clear the flag.
            ProjectionInputForwarding.run(() -> seen.add(ProjectionInputForwarding.isActive()));
            seen.add(ProjectionInputForwarding.isActive());
        });
        assertEquals(List.of(true, true), seen);
        assertFalse(ProjectionInputForwarding.isActive());
    }

    @Test
    void aThrowingActionRestoresTheState() {
        assertThrows(IllegalStateException.class, () -> ProjectionInputForwarding.run(() -> {
            throw new IllegalStateException("screen failed");
        }));
        assertFalse(ProjectionInputForwarding.isActive());
    }
}
