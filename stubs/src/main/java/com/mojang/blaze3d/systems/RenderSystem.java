// Stand-in for Mojang's RenderSystem: keeps the render state it is given (matrices, shader, colour, textures, blend, depth, scissor) and draws nothing.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;

public final class RenderSystem {
    private static final Matrix4f projectionMatrix = new Matrix4f();
    private static final Matrix4f modelViewMatrix = new Matrix4f();
    private static final float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};
    private static final int[] shaderTextures = new int[12];
    private static Supplier<ShaderInstance> shader;
    private static boolean blend;
    private static String blendFunc = "ONE, ZERO";
    private static boolean depthTest;
    private static boolean cull = true;
    private static boolean depthMask = true;
    private static int depthFunc = 0x0203;
    private static final boolean[] colorMask = {true, true, true, true};
    private static int[] scissor;

    private RenderSystem() {
    }

    public static void assertOnRenderThread() {
        // everything runs on the one render thread here
    }

    /**
     * Always true; Minecraft's checks for the render thread or its init phase.
     */
    public static boolean isOnRenderThreadOrInit() {
        return true;
    }

    /**
     * Runs the call at once; Minecraft's queues it for the render thread.
     */
    public static void recordRenderCall(Runnable call) {
        call.run();
    }

    public static Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    /**
     * The sorting is ignored; Minecraft's keeps it.
     */
    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting sorting) {
        projectionMatrix.set(matrix);
    }

    public static Matrix4f getModelViewMatrix() {
        return modelViewMatrix;
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier;
    }

    /**
     * Calls the supplier on every get; Minecraft's calls it once in setShader and keeps the
     * result.
     */
    public static ShaderInstance getShader() {
        return shader == null ? null : shader.get();
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }

    public static float[] getShaderColor() {
        return shaderColor;
    }

    public static void setShaderTexture(int unit, int textureId) {
        // An out-of-range unit throws here; Minecraft's ignores it.
        shaderTextures[unit] = textureId;
    }

    public static int getShaderTexture(int unit) {
        return shaderTextures[unit];
    }

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static void defaultBlendFunc() {
        blendFunc = "SRC_ALPHA, ONE_MINUS_SRC_ALPHA";
    }

    public static String blendFunc() {
        return blendFunc;
    }

    public static void enableDepthTest() {
        depthTest = true;
    }

    public static void enableCull() {
        cull = true;
    }

    public static void disableCull() {
        cull = false;
    }

    public static void depthFunc(int function) {
        depthFunc = function;
    }

    public static int depthFunc() {
        return depthFunc;
    }

    public static void depthMask(boolean mask) {
        depthMask = mask;
    }

    public static boolean depthMask() {
        return depthMask;
    }

    public static void colorMask(boolean red, boolean green, boolean blue, boolean alpha) {
        colorMask[0] = red;
        colorMask[1] = green;
        colorMask[2] = blue;
        colorMask[3] = alpha;
    }

    public static boolean[] colorMask() {
        return colorMask;
    }

    public static void enableScissor(int x, int y, int width, int height) {
        scissor = new int[] {x, y, width, height};
    }

    public static void disableScissor() {
        scissor = null;
    }

    /** @return the scissor box (x, y, width, height in framebuffer pixels), or null when disabled */
    public static int[] scissor() {
        return scissor;
    }
}
