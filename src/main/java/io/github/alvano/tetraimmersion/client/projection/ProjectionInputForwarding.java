package io.github.alvano.tetraimmersion.client.projection;

import net.minecraft.client.gui.screens.Screen;

/** Marks input that the projection forwards to its Tetra screen, so other input handlers can leave it alone. */
public final class ProjectionInputForwarding {
    /**
     * A counter rather than a flag, so a nested run stays active until the outermost run ends.
     */
    private static int depth;

    private ProjectionInputForwarding() {
    }

    public static boolean isActive() {
        return depth > 0;
    }

    /**
     * The finally keeps depth balanced when the action throws.
     */
    public static void run(Runnable action) {
        depth++;
        try {
            action.run();
        } finally {
            depth--;
        }
    }

    /** Runs the action as forwarded input with the screen's native Tetra contents entered. */
    public static void run(Screen screen, Runnable action) {
        // The native contents are entered before depth rises and left after it falls back.
        try (ProjectionWidgetScope ignored = ProjectionScreenContents.enterNative(screen)) {
            run(action);
        }
    }
}
