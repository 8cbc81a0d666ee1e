/*
 * Holds the single GLFW button currently held for a pointer drag and the last point it reached. -1
 * marks the idle state. Drag and release apply only to the button that was pressed.
 */
package io.github.alvano.tetraimmersion.client.projection;

/**
 * Tracks the pressed button and last position of an in-progress pointer drag.
 */
final class PointerGestureState {
    private int pressedButton = -1;
    private GuiPoint lastPoint;

    /**
     * A new press replaces any press already held, without a release for the old button. A
     * negative button or a null point is refused.
     */
    boolean press(final int glfwButton, final GuiPoint point) {
        if (glfwButton < 0 || point == null) {
            return false;
        }
        this.pressedButton = glfwButton;
        this.lastPoint = point;
        return true;
    }

    boolean drag(final int glfwButton, final GuiPoint point) {
        if (!this.isPressed(glfwButton) || point == null) {
            return false;
        }
        this.lastPoint = point;
        return true;
    }

    boolean release(final int glfwButton) {
        if (!this.isPressed(glfwButton)) {
            return false;
        }
        this.reset();
        return true;
    }

    boolean isPressed(final int glfwButton) {
        return this.pressedButton != -1 && this.pressedButton == glfwButton;
    }

    boolean isActive() {
        return this.pressedButton != -1;
    }

    int pressedButton() {
        return this.pressedButton;
    }

    GuiPoint lastPoint() {
        return this.lastPoint;
    }

    void reset() {
        this.pressedButton = -1;
        this.lastPoint = null;
    }
}
