// Stand-in for Minecraft's ArmorMaterials.
package net.minecraft.world.item;

/**
 * Lacks chainmail, gold and turtle materials and toughness values.
 */
public enum ArmorMaterials implements ArmorMaterial {
    LEATHER("leather", 1, 3, 2, 1),
    IRON("iron", 2, 6, 5, 2),
    DIAMOND("diamond", 3, 8, 6, 3),
    NETHERITE("netherite", 3, 8, 6, 3);

    private final String name;
    private final int[] defense;

    ArmorMaterials(String name, int helmet, int chest, int legs, int boots) {
        this.name = name;
        this.defense = new int[] {helmet, chest, legs, boots};
    }

    @Override
    public int m_7366_(ArmorItem.Type type) {
        return defense[type.ordinal()];
    }

    @Override
    public String m_6082_() {
        return name;
    }
}
