// Stand-in for Minecraft's KeyMapping: a bound key or mouse button, its down state and its clicks since the last tick.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int code, String keyName) {
        this.name = name;
        this.key = new InputConstants.Key(type, code, keyName);
        ALL.add(this);
    }

    public static void set(InputConstants.Type type, int code, boolean down) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key.m_84868_() == type && mapping.key.getValue() == code) mapping.isDown = down;
        }
    }

    public static void click(InputConstants.Type type, int code) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key.m_84868_() == type && mapping.key.getValue() == code) mapping.clickCount++;
        }
    }

    public static void m_90847_() {
        for (KeyMapping mapping : ALL) {
            mapping.isDown = false;
            mapping.clickCount = 0;
        }
    }

    public boolean m_90830_(int button) {
        return key.m_84868_() == InputConstants.Type.MOUSE && key.getValue() == button;
    }

    /**
     * Either the key code or the scan code can match here; Minecraft's tries the scan code only
     * when the key code is unknown, and otherwise the key code alone.
     */
    public boolean m_90832_(int keyCode, int scanCode) {
        return key.m_84868_() == InputConstants.Type.KEYSYM && key.getValue() == keyCode
                || key.m_84868_() == InputConstants.Type.SCANCODE && key.getValue() == scanCode;
    }

    public boolean m_90857_() {
        return isDown;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public Component m_90863_() {
        return Component.m_237113_(key.getDisplayName());
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
