/*
 * Operations a screen exposes so its own contents can be captured, re-separated after other code
 * has initialized it, and entered as a scope.
 */
package io.github.alvano.tetraimmersion.client.projection;

public interface ProjectionScreenContentsHolder {
    void tetraImmersion$captureNativeContents();

    void tetraImmersion$afterExternalInitialization();

    ProjectionWidgetScope tetraImmersion$enterNativeContents();
}
