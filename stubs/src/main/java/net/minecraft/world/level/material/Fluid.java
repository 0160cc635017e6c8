// Stand-in for Minecraft's Fluid: a named fluid.
package net.minecraft.world.level.material;

public final class Fluid {
    private final String name;

    public Fluid(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
