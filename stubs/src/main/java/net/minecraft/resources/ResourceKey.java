// Stand-in for Minecraft's ResourceKey: an id within a registry.
package net.minecraft.resources;

import java.util.Objects;

public final class ResourceKey<T> {
    private final ResourceLocation registryName;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registryName, ResourceLocation location) {
        this.registryName = registryName;
        this.location = location;
    }

    public static <T> ResourceKey<T> m_135785_(ResourceKey<? extends net.minecraft.core.Registry<T>> registry, ResourceLocation location) {
        return new ResourceKey<>(registry.location, location);
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends net.minecraft.core.Registry<T>> registry, ResourceLocation location) {
        return m_135785_(registry, location);
    }

    public static <T> ResourceKey<net.minecraft.core.Registry<T>> m_135788_(ResourceLocation location) {
        return new ResourceKey<>(new ResourceLocation("minecraft", "root"), location);
    }

    public ResourceLocation m_135782_() {
        return location;
    }

    public ResourceLocation location() {
        return location;
    }

    public ResourceLocation registry() {
        return registryName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceKey<?> k && k.registryName.equals(registryName) && k.location.equals(location);
    }

    @Override
    public int hashCode() {
        return Objects.hash(registryName, location);
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registryName + " / " + location + "]";
    }
}
