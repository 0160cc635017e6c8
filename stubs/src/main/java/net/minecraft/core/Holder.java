// Stand-in for Minecraft's Holder: a registered value and its key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

import java.util.Optional;

public interface Holder<T> {
    T m_203334_();

    Optional<ResourceKey<T>> m_203543_();

    /**
     * The game's direct holder has no key; this one can.
     */
    static <T> Holder<T> direct(T value, ResourceKey<T> key) {
        return new Holder<>() {
            @Override
            public T m_203334_() {
                return value;
            }

            @Override
            public Optional<ResourceKey<T>> m_203543_() {
                return Optional.ofNullable(key);
            }
        };
    }
}
