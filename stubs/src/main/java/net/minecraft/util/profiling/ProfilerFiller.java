// Stand-in for Minecraft's ProfilerFiller: what a reload is profiled with (the game hands in an inactive one).
package net.minecraft.util.profiling;

public interface ProfilerFiller {
}
