// Stand-in for Minecraft's VillagerType: the biome kind of a villager.
package net.minecraft.world.entity.npc;

import net.minecraft.resources.ResourceLocation;

public record VillagerType(String name) {
    public static final VillagerType f_35821_ = new VillagerType("plains");

    public ResourceLocation id() {
        return new ResourceLocation("minecraft", name);
    }
}
