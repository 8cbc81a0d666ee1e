// Stand-in for Minecraft's GameRenderer: the main camera and the core shaders.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

/**
 * These shaders are never null; Minecraft's are until resources load.
 */
public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    private static final ShaderInstance POSITION_TEX_COLOR = new ShaderInstance("position_tex_color");

    private final Camera mainCamera = new Camera();

    public Camera m_109153_() {
        return mainCamera;
    }

    public static ShaderInstance m_172811_() {
        return POSITION_COLOR;
    }

    public static ShaderInstance m_172820_() {
        return POSITION_TEX_COLOR;
    }
}
