// Stand-in for Minecraft's EntityRenderDispatcher: one renderer per entity type (and the player skins), each a plain
// model and texture holding the layers added to it (the humanoid mobs' armour layer first). For each entity drawn it
// keeps what the launcher's frame prints: the model's visible parts and the vertices each render type got from it.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexMultiConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.SheepModel;
import net.minecraft.client.model.SlimeModel;
import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new LinkedHashMap<>();
    private final Map<String, PlayerRenderer> playerRenderers = new LinkedHashMap<>();
    private final List<String> drawn = new ArrayList<>();

    /**
     * A fixed set of renderers whose body models all share one root part; the game builds its
     * renderers from the registered providers when resources reload.
     */
    public EntityRenderDispatcher() {
        EntityModelSet models = new EntityModelSet();
        ModelPart root = models.m_171103_(ModelLayers.f_171162_);
        playerRenderers.put("default", new PlayerRenderer(false));
        playerRenderers.put("slim", new PlayerRenderer(true));
        for (EntityType<?> type : new EntityType<?>[] {EntityType.f_20501_, EntityType.f_20524_}) {
            LivingEntityRenderer<LivingEntity, HumanoidModel<LivingEntity>> humanoid = LivingEntityRenderer.of(new HumanoidModel<>(root), texture(type));
            humanoid.m_115326_(new HumanoidArmorLayer<>(humanoid, new HumanoidModel<>(models.m_171103_(ModelLayers.f_171163_)),
                    new HumanoidModel<>(models.m_171103_(ModelLayers.f_171164_))));
            renderers.put(type, humanoid);
        }
        for (EntityType<?> type : new EntityType<?>[] {EntityType.f_20558_, EntityType.f_20557_, EntityType.f_20510_,
                EntityType.f_20551_, EntityType.f_20460_}) {
            renderers.put(type, LivingEntityRenderer.of(new PlainModel<>(root), texture(type)));
        }
        renderers.put(EntityType.f_20520_, LivingEntityRenderer.of(new SheepModel<>(root), texture(EntityType.f_20520_)));
        renderers.put(EntityType.f_20526_, LivingEntityRenderer.of(new SlimeModel<>(root), texture(EntityType.f_20526_)));
        renderers.put(EntityType.f_20468_, LivingEntityRenderer.of(new SlimeModel<>(root), texture(EntityType.f_20468_)));
        renderers.put(EntityType.f_20492_, LivingEntityRenderer.of(new VillagerModel<>(root), texture(EntityType.f_20492_)));
    }

    private static ResourceLocation texture(EntityType<?> type) {
        String path = type.m_147048_();
        return new ResourceLocation("minecraft", "textures/entity/" + path + "/" + path + ".png");
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        if (entity instanceof AbstractClientPlayer) {
            // Every player gets the default-skin renderer; the game picks the default or slim one
            // by the player's skin model.
            return (EntityRenderer<? super T>) playerRenderers.get("default");
        }
        return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
    }

    /** Renders an entity through its renderer at an offset from the camera, counting the vertices each render type gets. */
    @SuppressWarnings("unchecked")
    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick,
                                             com.mojang.blaze3d.vertex.PoseStack poseStack,
                                             MultiBufferSource buffers, int packedLight) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        // Only living renderers given living entities draw here, and any other entity draws
        // nothing. The game renders every entity and also draws shadows, fire and debug hitboxes.
        if (renderer instanceof LivingEntityRenderer<?, ?> living && entity instanceof LivingEntity livingEntity) {
            Map<RenderType, BufferBuilder> vertices = new LinkedHashMap<>();
            MultiBufferSource counted = type -> VertexMultiConsumer.m_86168_(buffers.m_6299_(type),
                    vertices.computeIfAbsent(type, key -> new BufferBuilder(256)));
            living.drawnParts = null;
            poseStack.m_85836_();
            // The game also adds the renderer's render offset to this translation.
            poseStack.m_252880_((float) x, (float) y, (float) z);
            ((LivingEntityRenderer<LivingEntity, ?>) living).m_7392_(livingEntity, yaw, partialTick, poseStack, counted, packedLight);
            poseStack.m_85849_();
            if (living.drawnParts != null) {
                drawn.add("drawn " + entity.m_7755_().getString() + " (" + entity.m_6095_() + ") parts " + living.drawnParts);
                drawn.add("  vertices " + vertices.entrySet().stream().filter(entry -> entry.getValue().vertexCount() > 0)
                        .map(entry -> entry.getKey() + "=" + entry.getValue().vertexCount()).toList());
            }
        }
    }

    /** What the entities drawn since the last call showed: two lines each. */
    public List<String> drainDrawn() {
        List<String> lines = List.copyOf(drawn);
        drawn.clear();
        return lines;
    }

    /** The renderers by entity type, as the AddLayers event hands them out. */
    public Map<EntityType<?>, EntityRenderer<?>> renderers() {
        return renderers;
    }

    public Map<String, PlayerRenderer> playerRenderers() {
        return playerRenderers;
    }

    private static final class PlainModel<T extends LivingEntity> extends EntityModel<T> {
        private final ModelPart root;

        PlainModel(ModelPart root) {
            this.root = root;
        }

        @Override
        public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        }

        @Override
        public List<String> visibleParts() {
            return root.visibleChildren();
        }

        @Override
        public void m_7695_(com.mojang.blaze3d.vertex.PoseStack poseStack, com.mojang.blaze3d.vertex.VertexConsumer buffer,
                            int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
            root.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        }
    }
}
