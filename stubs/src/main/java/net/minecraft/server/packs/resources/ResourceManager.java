// Stand-in for Minecraft's ResourceManager: the resources of the loaded packs.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** Every resource under assets/NAMESPACE/path whose file id passes the filter, by file id (namespace:path/file.ext). */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);
}
