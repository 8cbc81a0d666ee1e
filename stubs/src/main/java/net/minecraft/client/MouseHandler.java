// Stand-in for Minecraft's MouseHandler: the cursor position in window pixels and whether the mouse is grabbed.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private boolean mouseGrabbed;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double m_91589_() {
        return xpos;
    }

    public double m_91594_() {
        return ypos;
    }

    public void setPosition(double x, double y) {
        xpos = x;
        ypos = y;
    }

    public boolean isMouseGrabbed() {
        return mouseGrabbed;
    }

    /** Grabs the mouse: the cursor is hidden at the window's centre and no screen is open. */
    public void m_91601_() {
        if (mouseGrabbed) return;
        mouseGrabbed = true;
        centre(GLFW.GLFW_CURSOR_DISABLED);
        minecraft.m_91152_(null);
    }

    /** Frees the cursor at the window's centre. */
    public void m_91602_() {
        if (!mouseGrabbed) return;
        mouseGrabbed = false;
        centre(GLFW.GLFW_CURSOR_NORMAL);
    }

    private void centre(int cursorMode) {
        xpos = minecraft.m_91268_().m_85443_() / 2.0;
        ypos = minecraft.m_91268_().m_85444_() / 2.0;
        long window = minecraft.m_91268_().m_85439_();
        GLFW.glfwSetInputMode(window, GLFW.GLFW_CURSOR, cursorMode);
        GLFW.glfwSetCursorPos(window, xpos, ypos);
    }
}
