// Stand-in for Mojang's BufferUploader: keeps each drawn buffer with the shader state it was drawn with (this frame's draws).
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.ShaderInstance;

public final class BufferUploader {
    private static final List<Draw> DRAWS = new ArrayList<>();

    private BufferUploader() {
    }

    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        DRAWS.add(new Draw(buffer, RenderSystem.getShader(), RenderSystem.getShaderTexture(0), RenderSystem.getShaderColor().clone()));
    }

    public static List<Draw> draws() {
        return List.copyOf(DRAWS);
    }

    public static void clearDraws() {
        DRAWS.clear();
    }

    public record Draw(BufferBuilder.RenderedBuffer buffer, ShaderInstance shader, int textureId, float[] shaderColor) {
    }
}
