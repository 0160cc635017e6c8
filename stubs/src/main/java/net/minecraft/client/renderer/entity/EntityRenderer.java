// Stand-in for Minecraft's EntityRenderer: an entity type's renderer, giving the texture it draws with.
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    public abstract ResourceLocation m_5478_(T entity);
}
