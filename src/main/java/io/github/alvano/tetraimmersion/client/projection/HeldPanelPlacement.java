/*
 * Builds a new WorldPanelPose whose center comes from the old center, the up vector and
 * verticalLift; right, up, normal, width and height pass through unchanged.
 */
package io.github.alvano.tetraimmersion.client.projection;

public final class HeldPanelPlacement {
    private HeldPanelPlacement() {
    }

    public static WorldPanelPose lift(final WorldPanelPose pose, final double verticalLift) {
        return new WorldPanelPose(
                pose.center().m_82549_(pose.up().m_82490_(verticalLift)),
                pose.right(),
                pose.up(),
                pose.normal(),
                pose.width(),
                pose.height());
    }
}
