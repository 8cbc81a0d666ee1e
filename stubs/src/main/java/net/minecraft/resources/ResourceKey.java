// Stand-in for Minecraft's ResourceKey: a typed id within a registry, such as a level's dimension.
package net.minecraft.resources;

public final class ResourceKey<T> {
    private final ResourceLocation registry;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    public static <T> ResourceKey<T> create(ResourceLocation registry, ResourceLocation location) {
        // Each call makes a new key; Minecraft interns keys, so equal ones are one object.
        return new ResourceKey<>(registry, location);
    }

    public ResourceLocation location() {
        return location;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceKey<?> key && key.registry.equals(registry) && key.location.equals(location);
    }

    @Override
    public int hashCode() {
        return 31 * registry.hashCode() + location.hashCode();
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + location + "]";
    }
}
