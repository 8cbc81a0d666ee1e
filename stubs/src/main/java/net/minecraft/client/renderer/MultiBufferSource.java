// Stand-in for Minecraft's MultiBufferSource: hands out a vertex buffer and draws what it holds on endBatch().
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

public interface MultiBufferSource {
    VertexConsumer getBuffer();

    static BufferSource m_109898_(BufferBuilder builder) {
        return new BufferSource(builder);
    }

    /**
     * Every call shares one builder started in quad mode; Minecraft's hands out a buffer per
     * render type.
     */
    class BufferSource implements MultiBufferSource {
        private final BufferBuilder builder;

        protected BufferSource(BufferBuilder builder) {
            this.builder = builder;
        }

        @Override
        public VertexConsumer getBuffer() {
            if (!builder.building()) builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            return builder;
        }

        public void m_109911_() {
            if (builder.building()) BufferUploader.m_231202_(builder.m_231175_());
        }
    }
}
