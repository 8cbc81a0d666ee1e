/*
 * Pure decision table for a pointer input during observation: without a valid session the input
 * passes to the world, and a content hit without heldProjection routes to the panel.
 */
package io.github.alvano.tetraimmersion.client.interaction;

final class ObservedPointerPolicy {
    private ObservedPointerPolicy() {
    }

    static Decision decide(
            boolean validObservedSession,
            boolean crosshairHitsContent,
            boolean heldProjection,
            boolean carriedStack
    ) {
        if (!validObservedSession) {
            return Decision.PASS_TO_WORLD;
        }
        if (crosshairHitsContent && !heldProjection) {
            return Decision.ROUTE_TO_PANEL;
        }
        // Otherwise a carried stack blocks the world.
        return carriedStack ? Decision.BLOCK_WORLD : Decision.PASS_TO_WORLD;
    }

    enum Decision {
        ROUTE_TO_PANEL,
        BLOCK_WORLD,
        PASS_TO_WORLD
    }
}
