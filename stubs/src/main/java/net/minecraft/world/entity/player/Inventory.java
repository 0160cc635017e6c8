// Stand-in for Minecraft's Inventory: the player's item slots (36 main slots, empty at first).
package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.List;

/**
 * No armour or offhand slots, so the size is 36, not Minecraft's 41.
 */
public class Inventory {
    private final Player player;
    private final List<ItemStack> items = new ArrayList<>();

    public Inventory(Player player) {
        this.player = player;
        for (int i = 0; i < 36; i++) {
            items.add(ItemStack.f_41583_);
        }
    }

    public Player player() {
        return player;
    }

    public List<ItemStack> items() {
        return items;
    }

    public int m_6643_() {
        return items.size();
    }

    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_;
    }
}
