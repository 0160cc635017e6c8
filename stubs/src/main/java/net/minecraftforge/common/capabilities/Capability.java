// Stand-in for Forge's Capability: a named key for one interface type.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.common.util.LazyOptional;

public final class Capability<T> {
    private final String name;
    private boolean registered;

    Capability(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isRegistered() {
        return registered;
    }

    void markRegistered() {
        registered = true;
    }

    public <R> LazyOptional<R> orEmpty(Capability<R> toCheck, LazyOptional<T> inst) {
        return this == toCheck ? inst.cast() : LazyOptional.empty();
    }

    @Override
    public String toString() {
        return "Capability[" + name + "]";
    }
}
