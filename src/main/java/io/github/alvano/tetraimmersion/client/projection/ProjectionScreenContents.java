/*
 * Routes capture, post-initialization and scope entry to screens that implement the holder
 * interface. Capture and post-initialization act only on workbench and holo screens. Entry works
 * for any holder, and other screens get a no-op scope.
 */
package io.github.alvano.tetraimmersion.client.projection;

import net.minecraft.client.gui.screens.Screen;

import se.mickelus.tetra.blocks.workbench.gui.WorkbenchScreen;
import se.mickelus.tetra.items.modular.impl.holo.gui.HoloGui;

/** Captures and enters the native contents of a projected Tetra screen. */
public final class ProjectionScreenContents {
    private ProjectionScreenContents() {
    }

    public static boolean isCandidate(Screen screen) {
        return screen instanceof WorkbenchScreen || screen instanceof HoloGui;
    }

    public static void captureNative(Screen screen) {
        // Both checks must pass, so a holder that is not a workbench or holo screen is left alone.
        if (isCandidate(screen) && screen instanceof ProjectionScreenContentsHolder holder) {
            holder.tetraImmersion$captureNativeContents();
        }
    }

    public static void afterExternalInitialization(Screen screen) {
        if (isCandidate(screen) && screen instanceof ProjectionScreenContentsHolder holder) {
            holder.tetraImmersion$afterExternalInitialization();
        }
    }

    /**
     * No candidate check is made here, so entering never fails. Screens that are not holders get a
     * no-op scope.
     */
    public static ProjectionWidgetScope enterNative(Screen screen) {
        if (screen instanceof ProjectionScreenContentsHolder holder) {
            return holder.tetraImmersion$enterNativeContents();
        }
        return ProjectionWidgetScope.noop();
    }
}
