// Stand-in for Minecraft's ParticleEngine: keeps each particle it was given; renders nothing.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;

/**
 * Only records requests; Minecraft's createParticle returns the new particle, or null.
 */
public class ParticleEngine {
    private final List<Spawned> particles = new ArrayList<>();

    public void createParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        particles.add(new Spawned(options, x, y, z, xSpeed, ySpeed, zSpeed));
    }

    public List<Spawned> particles() {
        return List.copyOf(particles);
    }

    public void clearParticles() {
        particles.clear();
    }

    public record Spawned(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
    }
}
