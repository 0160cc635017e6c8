// Stand-in for Minecraft's ItemLike.
package net.minecraft.world.item;

public interface ItemLike {
    Item m_5456_();
}
