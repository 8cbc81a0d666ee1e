// Stand-in for Minecraft's SimpleJsonResourceReloadListener: reads every JSON file of a folder (id = namespace:path without folder and extension) and applies them.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;

public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String EXTENSION = ".json";

    private final Gson gson;
    private final String directory;

    protected SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    @Override
    public void reload(ResourceManager resourceManager, ProfilerFiller profiler) {
        // Prepares and applies on the calling thread in one step; Minecraft prepares on a
        // background executor and applies on the game executor after the reload barrier.
        apply(prepare(resourceManager), resourceManager, profiler);
    }

    protected Map<ResourceLocation, JsonElement> prepare(ResourceManager resourceManager) {
        Map<ResourceLocation, JsonElement> elements = new HashMap<>();
        resourceManager.listResources(directory, file -> file.getPath().endsWith(EXTENSION)).forEach((file, resource) -> {
            String path = file.getPath();
            ResourceLocation id = new ResourceLocation(file.getNamespace(),
                    path.substring(directory.length() + 1, path.length() - EXTENSION.length()));
            try (Reader reader = resource.openAsReader()) {
                JsonElement element = gson.fromJson(reader, JsonElement.class);
                if (element != null && elements.putIfAbsent(id, element) != null) {
                    throw new IllegalStateException("Duplicate data file ignored with ID " + id);
                }
            } catch (IllegalArgumentException | IOException | JsonParseException exception) {
                LOGGER.error("Couldn't parse data file {} from {}", id, file, exception);
            }
        });
        return elements;
    }

    protected abstract void apply(Map<ResourceLocation, JsonElement> elements, ResourceManager resourceManager, ProfilerFiller profiler);
}
