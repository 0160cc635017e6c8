// Stand-in for Minecraft's numeric and string NBT tags: one boxed value.
package net.minecraft.nbt;

public record ValueTag(Object value) implements Tag {
    @Override
    public Tag m_6426_() {
        return this;
    }
}
