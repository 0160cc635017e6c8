// Stand-in for Minecraft's NBT Tag: a value in a saved tree.
package net.minecraft.nbt;

public interface Tag {
    Tag m_6426_();
}
