// Stand-in for Minecraft's LivingEntityRenderer: a model, its texture and the layers drawn over it.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import java.util.ArrayList;
import java.util.List;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M f_115290_;
    protected final List<RenderLayer<T, M>> f_115291_ = new ArrayList<>();
    /** The model's parts visible when it was last drawn; null until drawn (read by the launcher's frame report). */
    List<String> drawnParts;

    protected LivingEntityRenderer(M model) {
        this.f_115290_ = model;
    }

    @Override
    public M m_7200_() {
        return f_115290_;
    }

    public final boolean m_115326_(RenderLayer<T, M> layer) {
        return f_115291_.add(layer);
    }

    /** Draws the model with the entity's texture, then each layer over it, in the order added. */
    public void m_7392_(T entity, float yaw, float partialTick, com.mojang.blaze3d.vertex.PoseStack poseStack,
                        net.minecraft.client.renderer.MultiBufferSource buffers, int packedLight) {
        // Unlike the game's, this applies no rotation, scaling or animation, and the layers get
        // zero limb swing and head angles.
        drawnParts = f_115290_.visibleParts();
        f_115290_.m_7695_(poseStack, buffers.m_6299_(f_115290_.m_103119_(m_5478_(entity))), packedLight,
                net.minecraft.client.renderer.texture.OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        for (RenderLayer<T, M> layer : f_115291_) {
            layer.m_6494_(poseStack, buffers, packedLight, entity, 0.0F, 0.0F, partialTick, entity.f_19797_ + partialTick, 0.0F, 0.0F);
        }
    }

    /** The layers added, in order (read by the launcher and tests). */
    public List<RenderLayer<T, M>> layers() {
        return f_115291_;
    }

    /** A renderer of one model with one texture, as a mob's renderer is. */
    public static <T extends LivingEntity, M extends EntityModel<T>> LivingEntityRenderer<T, M> of(M model, ResourceLocation texture) {
        return new LivingEntityRenderer<>(model) {
            @Override
            public ResourceLocation m_5478_(T entity) {
                return texture;
            }
        };
    }
}
