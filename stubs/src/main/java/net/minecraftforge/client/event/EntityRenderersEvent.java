// Stand-in for Forge's EntityRenderersEvent: AddLayers hands out the client's entity and player renderers so that
// layers can be added to them.
package net.minecraftforge.client.event;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

import java.util.Set;

public abstract class EntityRenderersEvent extends Event {
    public static class AddLayers extends EntityRenderersEvent {
        private final EntityRenderDispatcher dispatcher;
        private final EntityModelSet models;

        /**
         * This reads the renderers and models from the running client when it is built; Forge's
         * AddLayers receives them through its constructor instead.
         */
        public AddLayers() {
            Minecraft minecraft = Minecraft.m_91087_();
            this.dispatcher = minecraft.m_91290_();
            this.models = minecraft.m_167973_();
        }

        public Set<String> getSkins() {
            return dispatcher.playerRenderers().keySet();
        }

        @SuppressWarnings("unchecked")
        public <R extends EntityRenderer<? extends net.minecraft.world.entity.player.Player>> R getSkin(String skinName) {
            return (R) dispatcher.playerRenderers().get(skinName);
        }

        public Set<EntityType<?>> getEntityTypes() {
            return dispatcher.renderers().keySet();
        }

        @SuppressWarnings("unchecked")
        public <T extends LivingEntity, R extends LivingEntityRenderer<T, ?>> R getRenderer(EntityType<? extends T> entityType) {
            EntityRenderer<?> renderer = dispatcher.renderers().get(entityType);
            return renderer instanceof LivingEntityRenderer<?, ?> ? (R) renderer : null;
        }

        public EntityModelSet getEntityModels() {
            return models;
        }
    }
}
