// Stand-in for Minecraft's ResourceLocation: a namespaced id, "namespace:path".
package net.minecraft.resources;

import java.util.Objects;

public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        if (!isValidNamespace(namespace) || !isValidPath(path)) {
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in location: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    public ResourceLocation(String location) {
        // A location that starts with ":" gets an empty namespace here and throws, where Minecraft
        // falls back to "minecraft", e.g. ":stone" gives minecraft:stone.
        this(location.contains(":") ? location.substring(0, location.indexOf(':')) : "minecraft",
                location.contains(":") ? location.substring(location.indexOf(':') + 1) : location);
    }

    public static ResourceLocation m_135820_(String location) {
        try {
            return new ResourceLocation(location);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static ResourceLocation tryParse(String location) {
        return m_135820_(location);
    }

    public static ResourceLocation m_214293_(String namespace, String path) {
        return isValidNamespace(namespace) && isValidPath(path) ? new ResourceLocation(namespace, path) : null;
    }

    private static boolean isValidNamespace(String namespace) {
        return namespace != null && !namespace.isEmpty() && namespace.chars().allMatch(c -> c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'));
    }

    private static boolean isValidPath(String path) {
        return path != null && path.chars().allMatch(c -> c == '_' || c == '-' || c == '.' || c == '/' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'));
    }

    public String m_135827_() {
        return namespace;
    }

    public String getNamespace() {
        return namespace;
    }

    public String m_135815_() {
        return path;
    }

    public String getPath() {
        return path;
    }

    public ResourceLocation m_266382_(String suffix) {
        return new ResourceLocation(namespace, path + suffix);
    }

    public ResourceLocation m_246208_(String prefix) {
        return new ResourceLocation(namespace, prefix + path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, path);
    }

    @Override
    public int compareTo(ResourceLocation o) {
        int result = path.compareTo(o.path);
        return result != 0 ? result : namespace.compareTo(o.namespace);
    }
}
