// Stand-in for Minecraft's VillagerProfession: a named profession; NONE is f_35585_.
package net.minecraft.world.entity.npc;

import net.minecraft.resources.ResourceLocation;

public record VillagerProfession(String name) {
    public static final VillagerProfession f_35585_ = new VillagerProfession("none");

    public ResourceLocation id() {
        return new ResourceLocation("minecraft", name);
    }
}
