// Stand-in for Mojang's Window: a hidden GLFW window with its framebuffer, window and GUI-scaled sizes.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public final class Window {
    private final long handle;
    private int width;
    private int height;
    private final double guiScale;

    public Window(int width, int height, double guiScale) {
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not be initialised (is there a display?)");
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        // No OpenGL context is made, unlike Minecraft's window, which creates one.
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        this.handle = GLFW.glfwCreateWindow(width, height, "Minecraft", 0L, 0L);
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    /** The window takes a new size in pixels; its framebuffer and GUI sizes follow, at the same GUI scale. */
    public void setWindowed(int width, int height) {
        GLFW.glfwSetWindowSize(handle, width, height);
        this.width = width;
        this.height = height;
    }

    public long m_85439_() {
        return handle;
    }

    public int m_85441_() {
        return width;
    }

    public int m_85442_() {
        return height;
    }

    public int m_85443_() {
        return width;
    }

    public int m_85444_() {
        return height;
    }

    public int m_85445_() {
        return (int) Math.ceil(width / guiScale);
    }

    public int m_85446_() {
        return (int) Math.ceil(height / guiScale);
    }

    public double m_85449_() {
        return guiScale;
    }
}
