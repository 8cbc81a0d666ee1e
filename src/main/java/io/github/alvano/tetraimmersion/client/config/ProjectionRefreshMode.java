/*
 * Refresh policies chosen by the projectionRefreshMode client setting, which defaults to AUTO.
 */
package io.github.alvano.tetraimmersion.client.config;

public enum ProjectionRefreshMode {
    AUTO,
    FPS_30,
    FPS_60,
    UNLIMITED
}
