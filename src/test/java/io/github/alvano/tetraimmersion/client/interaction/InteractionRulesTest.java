package io.github.alvano.tetraimmersion.client.interaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.alvano.tetraimmersion.TestGame;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.client.event.InputEvent;

import org.junit.jupiter.api.Test;

/**
 * Tests interaction rules directly, without driving rendering: how a click made while observing
 * the panel is routed, how a consumed mouse gesture stays swallowed until release, how the hint's
 * opacity changes over time, and where the hint is anchored. Only the latch test starts the game,
 * because it needs real key mappings.
 */
class InteractionRulesTest {
    @Test
    void observedClicksGoToThePanelOnlyWhenLookedAtAndNotHeld() {
        // Only (true, true, false, false) routes to the panel. A false first argument passes the
        // click to the world, and a true third argument also passes it even when the first two are
        // true. When the second argument is false, the fourth decides between blocking the world
        // (true) and passing (false).
        assertEquals(ObservedPointerPolicy.Decision.PASS_TO_WORLD, ObservedPointerPolicy.decide(false, true, false, true));
        assertEquals(ObservedPointerPolicy.Decision.ROUTE_TO_PANEL, ObservedPointerPolicy.decide(true, true, false, false));
        assertEquals(ObservedPointerPolicy.Decision.PASS_TO_WORLD, ObservedPointerPolicy.decide(true, true, true, false));
        assertEquals(ObservedPointerPolicy.Decision.BLOCK_WORLD, ObservedPointerPolicy.decide(true, false, false, true));
        assertEquals(ObservedPointerPolicy.Decision.PASS_TO_WORLD, ObservedPointerPolicy.decide(true, false, false, false));
    }

    @Test
    void aLatchedGestureIsSwallowedUntilReleased() {
        Minecraft minecraft = TestGame.start();
        var use = new InputEvent.InteractionKeyMappingTriggered(1, minecraft.f_91066_.f_92095_, InteractionHand.MAIN_HAND);
        // The latch is keyed by button number 1, the same value as the event's button argument.
        // Suppressing cancels the event and turns off its swing, releasing returns true because a
        // latch was held, and after release a fresh event is no longer suppressed.
        InputGestureLatch.consumeMouseButton(1);
        assertTrue(InputGestureLatch.suppressIfConsumed(use));
        assertTrue(use.isCanceled());
        assertFalse(use.shouldSwingHand());
        assertTrue(InputGestureLatch.releaseMouseButton(1));
        assertFalse(InputGestureLatch.suppressIfConsumed(new InputEvent.InteractionKeyMappingTriggered(1, minecraft.f_91066_.f_92095_,
                InteractionHand.MAIN_HAND)));
    }

    @Test
    void theHintHoldsThenFadesAndRestartsForANewContext() {
        long second = 1_000_000_000L;
        HintVisibilityTimeline timeline = new HintVisibilityTimeline();
        // Times are in nanoseconds from a start at 0. Opacity is 1 at 2.5 s, 0.5 at 3 s and 0 at
        // 3.5 s. Updating with the same context at 4 s keeps the old start, so the hint stays
        // hidden, while a new context restarts the timeline at full opacity.
        timeline.update("panel", 0L);
        assertEquals(1.0F, timeline.opacity(2 * second + second / 2));
        assertEquals(0.5F, timeline.opacity(3 * second), 1e-6);
        assertEquals(0.0F, timeline.opacity(3 * second + second / 2));
        timeline.update("panel", 4 * second);
        assertEquals(0.0F, timeline.opacity(4 * second), "the same context keeps its start");
        timeline.update("workbench", 4 * second);
        assertEquals(1.0F, timeline.opacity(4 * second));
    }

    @Test
    void hintAnchorsSitLowerLeftOrBesideTheHeldPanel() {
        // With these arguments LOWER_LEFT gives x = 8 and y = 240 − 30 − 18 = 192, and
        // HELD_PANEL_SIDE gives x = 85 − 60 = 25 and y = 60 − 9 = 51.
        assertEquals(8, HintAnchor.LOWER_LEFT.x(427, 100, 8));
        assertEquals(240 - 30 - 18, HintAnchor.LOWER_LEFT.y(240, 18, 2, 30));
        assertEquals(85 - 60, HintAnchor.HELD_PANEL_SIDE.x(427, 60, 8));
        assertEquals(60 - 9, HintAnchor.HELD_PANEL_SIDE.y(240, 18, 2, 30));
    }
}
