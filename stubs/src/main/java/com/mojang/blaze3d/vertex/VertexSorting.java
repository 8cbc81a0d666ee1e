// Stand-in for Mojang's VertexSorting: how translucent quads are ordered.
package com.mojang.blaze3d.vertex;

public final class VertexSorting {
    public static final VertexSorting DISTANCE_TO_ORIGIN = new VertexSorting();
    public static final VertexSorting f_276633_ = new VertexSorting();

    private VertexSorting() {
    }
}
