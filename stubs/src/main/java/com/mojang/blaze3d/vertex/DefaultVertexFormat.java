// Stand-in for Mojang's DefaultVertexFormat: the vertex layouts the mod draws with.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat f_85815_ = new VertexFormat("POSITION_COLOR");
    public static final VertexFormat f_85819_ = new VertexFormat("POSITION_TEX_COLOR");

    private DefaultVertexFormat() {
    }
}
