// Stand-in for Minecraft's ItemStack: an item, a count and its tag.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;

/**
 * For an empty stack, m_41720_ gives the stored item or null, where Minecraft gives air.
 */
public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);
    public static final ItemStack EMPTY = f_41583_;

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public void m_41764_(int count) {
        this.count = count;
    }

    public boolean m_41619_() {
        return item == null || count <= 0;
    }

    public boolean isEmpty() {
        return m_41619_();
    }

    public Item m_41720_() {
        return item;
    }

    public boolean m_150930_(Item other) {
        return !m_41619_() && item == other;
    }

    public int m_41613_() {
        return count;
    }

    public CompoundTag m_41783_() {
        return tag;
    }

    public CompoundTag m_41784_() {
        if (tag == null) {
            tag = new CompoundTag();
        }
        return tag;
    }

    public ItemStack m_41777_() {
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.m_6426_();
        return copy;
    }

    @Override
    public String toString() {
        return count + " " + item;
    }
}
