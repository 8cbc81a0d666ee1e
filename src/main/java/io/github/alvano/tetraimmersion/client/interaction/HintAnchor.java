/*
 * Computes wrap width and top-left position of a hint block for two placements: a full-width strip
 * above the bottom margin, or a narrow column right-aligned at one fifth of the GUI width.
 */
package io.github.alvano.tetraimmersion.client.interaction;

enum HintAnchor {
    LOWER_LEFT,
    HELD_PANEL_SIDE;

    int maxTextWidth(int guiWidth, int margin, int horizontalPadding) {
        if (this == LOWER_LEFT) {
            return Math.max(32, guiWidth - margin * 2 - horizontalPadding * 2);
        }
        // Example: guiWidth 320, margin 8 and padding 4 give 64 - 8 - 8 = 48; both branches floor
        // the width at 32.
        return Math.max(32, guiWidth / 5 - margin - horizontalPadding * 2);
    }

    int x(int guiWidth, int textWidth, int margin) {
        if (this == LOWER_LEFT) {
            return margin;
        }
        return Math.max(margin, guiWidth / 5 - textWidth);
    }

    int y(int guiHeight, int textHeight, int verticalPadding, int bottomMargin) {
        if (this == LOWER_LEFT) {
            return Math.max(verticalPadding, guiHeight - bottomMargin - textHeight);
        }
        return Math.max(verticalPadding, guiHeight / 4 - textHeight / 2);
    }
}
