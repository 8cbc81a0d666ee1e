// Stand-in for Minecraft's Options: the vanilla key mappings, field of view and camera type.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import org.lwjgl.glfw.GLFW;

/**
 * Holds just four key mappings, and the camera type cannot change, unlike Minecraft's Options.
 */
public class Options {
    public final KeyMapping f_92090_ = new KeyMapping("key.sneak", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_SHIFT, "Left Shift");
    public final KeyMapping f_92095_ = new KeyMapping("key.use", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_RIGHT, "Right Button");
    public final KeyMapping f_92096_ = new KeyMapping("key.attack", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_LEFT, "Left Button");
    public final KeyMapping f_92097_ = new KeyMapping("key.pickItem", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_MIDDLE, "Middle Button");
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public OptionInstance<Integer> m_231837_() {
        return fov;
    }

    public CameraType m_92176_() {
        return cameraType;
    }
}
