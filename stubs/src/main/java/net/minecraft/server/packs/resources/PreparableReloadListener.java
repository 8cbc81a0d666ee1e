// Stand-in for Minecraft's PreparableReloadListener: something reloaded from the resource packs.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public interface PreparableReloadListener {
    /**
     * Synchronous here; Minecraft's reload is asynchronous and returns a CompletableFuture.
     */
    void reload(ResourceManager resourceManager, ProfilerFiller profiler);
}
