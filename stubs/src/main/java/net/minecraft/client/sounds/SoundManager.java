// Stand-in for Minecraft's SoundManager: keeps the sounds played and whether sound is paused; plays nothing.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * play takes plain arguments, not a SoundInstance as Minecraft's does; pausing only sets a flag.
 */
public class SoundManager {
    private final List<Played> played = new ArrayList<>();
    private boolean paused;

    public void play(SoundEvent sound, SoundSource source, double x, double y, double z, float volume, float pitch) {
        played.add(new Played(sound, source, x, y, z, volume, pitch));
    }

    public void pause() {
        paused = true;
    }

    public void m_120407_() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public List<Played> played() {
        return List.copyOf(played);
    }

    public void clearPlayed() {
        played.clear();
    }

    public record Played(SoundEvent sound, SoundSource source, double x, double y, double z, float volume, float pitch) {
    }
}
