// Stand-in for Minecraft's Mth: small math helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static double m_14008_(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float m_14036_(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    /**
     * Exact Math.sin and Math.cos here; Minecraft's read a lookup table.
     */
    public static float m_14031_(float radians) {
        return (float) Math.sin(radians);
    }

    public static float cos(float radians) {
        return (float) Math.cos(radians);
    }

    public static float m_14207_(float value) {
        return value * value;
    }
}
