// Stand-in for Mojang's BufferBuilder: collects transformed vertices between begin() and end().
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class BufferBuilder implements VertexConsumer {
    private final int capacity;
    private VertexFormat.Mode mode;
    private VertexFormat format;
    private List<Vertex> vertices;
    private float[] position;
    private int[] color = {255, 255, 255, 255};
    private float[] uv = {0.0F, 0.0F};

    /**
     * The capacity is only kept and handed on; nothing is sized by it.
     */
    public BufferBuilder(int capacity) {
        this.capacity = capacity;
    }

    /**
     * Starting again while building just starts a new vertex list here; Minecraft's throws an
     * IllegalStateException.
     */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
        this.vertices = new ArrayList<>();
    }

    public boolean building() {
        return vertices != null;
    }

    @Override
    public VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
        Vector4f transformed = matrix.transform(new Vector4f(x, y, z, 1.0F));
        position = new float[] {transformed.x, transformed.y, transformed.z, x, y, z};
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        color = new int[] {red, green, blue, alpha};
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        uv = new float[] {u, v};
        return this;
    }

    @Override
    public void m_5752_() {
        vertices.add(new Vertex(position[0], position[1], position[2], position[3], position[4], position[5], color[0], color[1], color[2], color[3], uv[0], uv[1]));
    }

    public RenderedBuffer m_231175_() {
        RenderedBuffer rendered = new RenderedBuffer(mode, format, List.copyOf(vertices), capacity);
        vertices = null;
        return rendered;
    }

    /** A vertex: its position through the matrix, the position as given, colour and texture coordinates. */
    public record Vertex(float x, float y, float z, float givenX, float givenY, float givenZ, int red, int green, int blue, int alpha, float u, float v) {
    }

    public record RenderedBuffer(VertexFormat.Mode mode, VertexFormat format, List<Vertex> vertices, int capacity) {
    }
}
