/*
 * Checks how ProjectionContentSet keeps a screen list's captured entries apart from entries added
 * later. Entering strips the later entries, nested enters are counted, and only the outermost exit
 * puts them back where they stood. Entries added by a rebuild reported through
 * afterExternalInitialization while entered are also stripped and return on exit.
 */
package io.github.alvano.tetraimmersion.client.projection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ProjectionContentSetTest {
    @Test
    void enteringHidesExternalContentsUntilTheOutermostScopeExits() {
        ProjectionContentSet<String> set = new ProjectionContentSet<>();
        List<String> screen = new ArrayList<>(List.of("slot", "slider"));
        assertFalse(set.enter(screen), "nothing captured yet");

        set.capture(screen);
        // Inserted between the captured entries, so it counts as external; the last assert shows
        // it comes back at index 1, not at the end.
        screen.add(1, "jei-button");
        assertTrue(set.enter(screen));
        assertTrue(set.enter(screen));
        assertEquals(List.of("slot", "slider"), screen);
        set.exit(screen);
        assertEquals(List.of("slot", "slider"), screen);
        set.exit(screen);
        assertEquals(List.of("slot", "jei-button", "slider"), screen);
    }

    @Test
    void aRebuildWhileEnteredKeepsTheNewExternalsOut() {
        ProjectionContentSet<String> set = new ProjectionContentSet<>();
        List<String> screen = new ArrayList<>(List.of("slot"));
        set.capture(screen);
        set.enter(screen);
        screen.add("other-mod");
        set.afterExternalInitialization(screen);
        assertEquals(List.of("slot"), screen);
        set.exit(screen);
        assertEquals(List.of("slot", "other-mod"), screen);
    }
}
