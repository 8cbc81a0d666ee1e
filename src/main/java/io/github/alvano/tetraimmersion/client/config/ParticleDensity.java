/*
 * Density levels, each scaling particle counts by a fixed multiplier.
 */
package io.github.alvano.tetraimmersion.client.config;

public enum ParticleDensity {
    OFF(0.0f),
    REDUCED(0.45f),
    FULL(1.0f);

    private final float multiplier;

    ParticleDensity(float multiplier) {
        this.multiplier = multiplier;
    }

    /**
     * Rounds the product, so REDUCED turns 20 into 9 and OFF always gives 0; max clamps negative
     * results to 0.
     */
    public int scale(int count) {
        return Math.max(0, Math.round(count * multiplier));
    }
}
