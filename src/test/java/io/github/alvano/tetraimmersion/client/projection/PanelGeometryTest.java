/*
 * Pure geometry checks on GUI rectangles and the transform that fits content onto the screen, with
 * no game running.
 */
package io.github.alvano.tetraimmersion.client.projection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class PanelGeometryTest {
    @Test
    void boundsPadWithinTheScreenAndSubtractToTheUncoveredStrips() {
        GuiBounds content = new GuiBounds(53, 0, 320, 240);
        // Padding by 32 moves x from 53 to 21 and widens 320 to 384, while the height stays
        // clamped to the 240-pixel screen. Padding by 100 clamps to the whole 427 × 240 screen.
        assertEquals(new GuiBounds(21, 0, 384, 240), content.padded(32, 427, 240));
        assertEquals(new GuiBounds(0, 0, 427, 240), content.padded(100, 427, 240));

        GuiBounds tooltip = new GuiBounds(0, 0, 10, 10);
        // The cut covers x 4 to 10 and y 2 to 6 of the tooltip. What is left is a top strip, a
        // bottom strip and a left strip, in that order.
        assertEquals(List.of(new GuiBounds(0, 0, 10, 2), new GuiBounds(0, 6, 10, 4), new GuiBounds(0, 2, 4, 4)),
                tooltip.subtract(new GuiBounds(4, 2, 20, 4)));
        // A rectangle that only touches at x = 10 removes nothing.
        assertEquals(List.of(tooltip), tooltip.subtract(new GuiBounds(10, 0, 5, 5)));
        assertEquals(new GuiBounds(0, 0, 24, 10), tooltip.union(new GuiBounds(4, 2, 20, 4)));
    }

    @Test
    void fitScalesDownOnlyAndCentresOnTheScreen() {
        GuiBounds holo = new GuiBounds(-22, -12, 448, 264);
        PanelTransform fit = PanelTransform.fit(holo, 427, 240, 8);
        // The scale is the smaller of (427 − 16) / 448 and (240 − 16) / 264, leaving 8 pixels on
        // every side.
        assertEquals(Math.min(411.0 / 448, 224.0 / 264), fit.scale(), 1e-9);
        GuiPoint centre = fit.apply(new GuiPoint(202, 120));
        assertEquals(213.5, centre.x(), 1e-9);
        assertEquals(120.0, centre.y(), 1e-9);
        assertEquals(new GuiPoint(10, 20), fit.inverse(fit.apply(new GuiPoint(10, 20))));
        // Content that already fits keeps scale 1, because fitting never enlarges.
        assertEquals(1.0, PanelTransform.fit(new GuiBounds(0, 0, 100, 50), 427, 240, 8).scale());

        PanelTransform half = new PanelTransform(0.5, 0.25, 0.0);
        assertEquals(new GuiBounds(0, 0, 3, 2), half.apply(new GuiBounds(1, 1, 4, 2)));
    }
}
