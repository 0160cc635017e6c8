// Stand-in for Minecraft's DefaultedRegistry: answers the id of a registered value.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

import java.util.function.Function;

public final class DefaultedRegistry<T> implements Registry<T> {
    private final Function<T, ResourceLocation> keys;

    public DefaultedRegistry(Function<T, ResourceLocation> keys) {
        this.keys = keys;
    }

    public ResourceLocation m_7981_(T value) {
        return value == null ? null : keys.apply(value);
    }
}
