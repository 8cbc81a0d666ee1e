// Stand-in for Mojang's InputConstants: keys and mouse buttons by type and code.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE
    }

    public static final class Key {
        private final Type type;
        private final int value;
        private final String displayName;

        public Key(Type type, int value, String displayName) {
            this.type = type;
            this.value = value;
            this.displayName = displayName;
        }

        public Type m_84868_() {
            return type;
        }

        public int getValue() {
            return value;
        }

        /**
         * Gives the stored string; Mojang's Key gives its display name as a Component.
         */
        public String getDisplayName() {
            return displayName;
        }
    }
}
