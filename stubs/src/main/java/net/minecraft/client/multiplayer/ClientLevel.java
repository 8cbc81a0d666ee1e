// Stand-in for Minecraft's ClientLevel: the client's level; particles go to the particle engine, local sounds to the sound manager.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final Minecraft minecraft;

    public ClientLevel(Minecraft minecraft, ResourceKey<Level> dimension) {
        super(dimension, true);
        this.minecraft = minecraft;
    }

    @Override
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        minecraft.particleEngine().createParticle(particle, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    @Override
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        // distanceDelay is ignored; Minecraft delays the sound by its distance when it is true.
        minecraft.m_91106_().play(sound, source, x, y, z, volume, pitch);
    }
}
