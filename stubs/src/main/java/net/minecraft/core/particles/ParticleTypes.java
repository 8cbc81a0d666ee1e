// Stand-in for Minecraft's ParticleTypes: the vanilla particle kinds (registered in ForgeRegistries.PARTICLE_TYPES).
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType f_123810_ = new SimpleParticleType();
    public static final SimpleParticleType ELECTRIC_SPARK = new SimpleParticleType();
    public static final SimpleParticleType CRIT = new SimpleParticleType();
    public static final SimpleParticleType SMOKE = new SimpleParticleType();

    private ParticleTypes() {
    }
}
