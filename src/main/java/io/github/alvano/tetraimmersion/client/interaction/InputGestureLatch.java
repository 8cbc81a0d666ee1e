/*
 * Keeps process-wide sets of key mappings and mouse buttons whose current press has already been
 * handled, so later events from the same gesture can be canceled. Key mappings are compared by
 * identity and leave the set in tick() once m_90857_ reports false; mouse buttons leave only
 * through releaseMouseButton or clear().
 */
package io.github.alvano.tetraimmersion.client.interaction;

import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.event.InputEvent;

public final class InputGestureLatch {
    private static final Set<KeyMapping> CONSUMED_KEYS = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final Set<Integer> CONSUMED_MOUSE_BUTTONS = new HashSet<>();

    private InputGestureLatch() {
    }

    public static boolean suppressIfConsumed(InputEvent.InteractionKeyMappingTriggered event) {
        // A mapping counts as consumed when m_90830_ accepts any latched button, even if the
        // mapping itself was never added.
        boolean mouseConsumed = CONSUMED_MOUSE_BUTTONS.stream().anyMatch(event.getKeyMapping()::m_90830_);
        if (!mouseConsumed && !CONSUMED_KEYS.contains(event.getKeyMapping())) {
            return false;
        }
        event.setCanceled(true);
        event.setSwingHand(false);
        return true;
    }

    public static void consume(InputEvent.InteractionKeyMappingTriggered event) {
        CONSUMED_KEYS.add(event.getKeyMapping());
    }

    public static void consumeMouseButton(int button) {
        // Negative button codes are ignored and never latched.
        if (button >= 0) {
            CONSUMED_MOUSE_BUTTONS.add(button);
        }
    }

    public static boolean isMouseButtonConsumed(int button) {
        return CONSUMED_MOUSE_BUTTONS.contains(button);
    }

    public static boolean releaseMouseButton(int button) {
        return CONSUMED_MOUSE_BUTTONS.remove(button);
    }

    public static void tick() {
        CONSUMED_KEYS.removeIf(key -> !key.m_90857_());
    }

    public static void clear() {
        CONSUMED_KEYS.clear();
        CONSUMED_MOUSE_BUTTONS.clear();
    }
}
