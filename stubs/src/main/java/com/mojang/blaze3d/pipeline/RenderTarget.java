// Stand-in for Mojang's RenderTarget: a framebuffer; it keeps its size, clear colour, texture id and binding, and draws nothing.
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
    private static int nextTextureId = 1;
    private static RenderTarget boundForWrite;

    public int f_83915_;
    public int f_83916_;
    public final float[] clearColor = new float[4];
    private int colorTextureId = -1;
    private int clears;

    protected RenderTarget(int width, int height) {
        m_83941_(width, height, false);
    }

    public void m_83941_(int width, int height, boolean onOsx) {
        f_83915_ = width;
        f_83916_ = height;
        colorTextureId = nextTextureId++;
    }

    public void m_83931_(float red, float green, float blue, float alpha) {
        clearColor[0] = red;
        clearColor[1] = green;
        clearColor[2] = blue;
        clearColor[3] = alpha;
    }

    /**
     * Clearing only counts the call in this stub; Mojang's RenderTarget clears the framebuffer
     * through OpenGL.
     */
    public void m_83954_(boolean onOsx) {
        clears++;
    }

    public int clears() {
        return clears;
    }

    public void m_83947_(boolean setViewport) {
        boundForWrite = this;
    }

    public static RenderTarget boundForWrite() {
        return boundForWrite;
    }

    public void m_83930_() {
        colorTextureId = -1;
    }

    public int m_83975_() {
        return colorTextureId;
    }
}
