// Stand-in for Minecraft's ArmorItem.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

/**
 * There are no armour or toughness attribute modifiers here, unlike Minecraft's ArmorItem.
 */
public class ArmorItem extends Item {
    private final ArmorMaterial material;
    protected final Type f_265916_;

    public ArmorItem(ArmorMaterial material, Type type, Properties properties) {
        super(properties);
        this.material = material;
        this.f_265916_ = type;
    }

    public EquipmentSlot m_40402_() {
        return f_265916_.m_266308_();
    }

    public Type m_266204_() {
        return f_265916_;
    }

    public ArmorMaterial m_40401_() {
        return material;
    }

    public int m_40404_() {
        return material.m_7366_(f_265916_);
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD), CHESTPLATE(EquipmentSlot.CHEST), LEGGINGS(EquipmentSlot.LEGS), BOOTS(EquipmentSlot.FEET);

        private final EquipmentSlot slot;

        Type(EquipmentSlot slot) {
            this.slot = slot;
        }

        public EquipmentSlot m_266308_() {
            return slot;
        }
    }
}
