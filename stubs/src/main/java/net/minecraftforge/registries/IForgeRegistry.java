// Stand-in for Forge's IForgeRegistry: entries by id.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Registering an id a second time here replaces its entry, unlike Forge's registry, which throws
 * on a duplicate name.
 */
public final class IForgeRegistry<V> {
    private final Map<ResourceLocation, V> entries = new LinkedHashMap<>();

    public void register(String id, V value) {
        entries.put(new ResourceLocation(id), value);
    }

    public V getValue(ResourceLocation id) {
        return entries.get(id);
    }

    public ResourceLocation getKey(V value) {
        return entries.entrySet().stream().filter(entry -> entry.getValue() == value).map(Map.Entry::getKey).findFirst().orElse(null);
    }
}
