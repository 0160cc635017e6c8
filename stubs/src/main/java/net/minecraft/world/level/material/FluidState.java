// Stand-in for Minecraft's FluidState: the fluid in a block (or none), tested against fluid tags.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

import java.util.Set;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState(Set.of());

    private final Set<TagKey<Fluid>> tags;

    public FluidState(Set<TagKey<Fluid>> tags) {
        this.tags = Set.copyOf(tags);
    }

    public boolean m_205070_(TagKey<Fluid> tag) {
        return tags.contains(tag);
    }

    public boolean m_76178_() {
        // Empty here means no tags; Minecraft checks the fluid itself.
        return tags.isEmpty();
    }
}
