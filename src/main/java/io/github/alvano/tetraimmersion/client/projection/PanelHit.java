package io.github.alvano.tetraimmersion.client.projection;

/** Where a ray meets a panel: u and v across and down the panel, and the distance along the ray. */
public record PanelHit(double u, double v, double distance) {
    /**
     * The edges count as inside, so u = 1.0 or v = 0.0 is still a hit.
     */
    public boolean inside() {
        return u >= 0.0 && u <= 1.0 && v >= 0.0 && v <= 1.0;
    }
}
