/*
 * Adds a villager render layer that draws thermal markers textured with the villager's clothing
 * whenever the viewer should see a marker on that villager. The type texture is always drawn. The
 * profession texture and the profession-level texture are added only when the profession is not
 * f_35585_. All passes share one layer profile and one encoded height computed per call. The three
 * texture helpers build resource locations from registry keys and the level number.
 */
package io.github.zenritor.crysismod.client.nanovision.thermal;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;

/**
 * Renders thermal markers over the villager's type, profession and profession
 * level clothing textures.
 */
public final class ThermalVillagerClothingMarkerLayer
        extends RenderLayer<Villager, VillagerModel<Villager>> {

    private static final ResourceLocation DEFAULT_TYPE_TEXTURE =
            new ResourceLocation("textures/entity/villager/type/plains.png");

    public ThermalVillagerClothingMarkerLayer(
            RenderLayerParent<Villager, VillagerModel<Villager>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack,
                        MultiBufferSource bufferSource,
                        int packedLight,
                        Villager villager,
                        float limbSwing,
                        float limbSwingAmount,
                        float partialTick,
                        float ageInTicks,
                        float netHeadYaw,
                        float headPitch) {
        LocalPlayer viewer = Minecraft.m_91087_().f_91074_;
        if (!ThermalMarkerEntityRenderer.shouldRenderMarker(viewer, villager)) {
            return;
        }
        // Entities reporting m_20145_ get no clothing markers, even when shouldRenderMarker
        // passed.
        if (villager.m_20145_()) {
            return;
        }
        // The resolved mob profile is wrapped as an insulated outer layer with the fixed values
        // 0.090 and 0.180, and this profile and height are reused for every pass below.
        ThermalLayerProfile profile = ThermalLayerProfile.insulatedOuter(
                ThermalMobProfileResolver.resolve(villager), 0.090F, 0.180F);
        float encodedHeight = ThermalScreenProjection.encodedProjectedHeight(villager);
        ThermalMarkerModelRenderer.renderTexturedMarker(m_117386_(), villager,
                poseStack, bufferSource, typeTexture(villager.m_7141_()),
                profile, encodedHeight);
        // With profession f_35585_, only the type texture is drawn.
        if (villager.m_7141_().m_35571_() != VillagerProfession.f_35585_) {
            ThermalMarkerModelRenderer.renderTexturedMarker(m_117386_(), villager,
                    poseStack, bufferSource,
                    professionTexture(villager.m_7141_()), profile, encodedHeight);
            ThermalMarkerModelRenderer.renderTexturedMarker(m_117386_(), villager,
                    poseStack, bufferSource,
                    professionLevelTexture(villager.m_7141_()), profile, encodedHeight);
        }
    }

    /** Falls back to the plains texture when the villager type has no registry key. */
    private static ResourceLocation typeTexture(VillagerData data) {
        ResourceLocation key = BuiltInRegistries.f_256934_.m_7981_(data.m_35560_());
        if (key == null) {
            return DEFAULT_TYPE_TEXTURE;
        }
        // Keeps the key's namespace and uses its path as the file name: a key with path "desert"
        // maps to textures/entity/villager/type/desert.png in that same namespace.
        return new ResourceLocation(key.m_135827_(), "textures/entity/villager/type/"
                + key.m_135815_() + ".png");
    }

    private static ResourceLocation professionTexture(VillagerData data) {
        ResourceLocation key = BuiltInRegistries.f_256735_.m_7981_(data.m_35571_());
        // A missing profession key falls back to the path "none".
        String path = key != null ? key.m_135815_() : "none";
        // Unlike typeTexture, the one-argument constructor drops the key's namespace, so every
        // profession texture resolves in the default namespace.
        return new ResourceLocation("textures/entity/villager/profession/" + path + ".png");
    }

    private static ResourceLocation professionLevelTexture(VillagerData data) {
        // Levels 2 to 5 map to iron, gold, emerald and diamond; every other value, including 0, 1
        // or anything above 5, falls through to stone.
        return switch (data.m_35576_()) {
            case 2 -> new ResourceLocation("textures/entity/villager/profession_level/iron.png");
            case 3 -> new ResourceLocation("textures/entity/villager/profession_level/gold.png");
            case 4 -> new ResourceLocation("textures/entity/villager/profession_level/emerald.png");
            case 5 -> new ResourceLocation("textures/entity/villager/profession_level/diamond.png");
            default -> new ResourceLocation("textures/entity/villager/profession_level/stone.png");
        };
    }
}
