/*
 * At the head of renderTexturedMarkerInternal, computes depth flags for this call and stores them
 * in a thread-local. When any flag is set, the vertex consumer passed to the model's m_7695_ call
 * is wrapped in a ThermalMarkerDepthFlagVertexConsumer. One flag records whether the model's
 * physical render type uses a z-offset layering mode, cached per model. The other records whether
 * the entity is a vanilla chicken or slime while ShaderpackRenderPhase.usesComplementary() holds.
 * The hooks must run head, then argument, then return within one call, since the RETURN hook
 * clears the state.
 */
package io.github.zenritor.crysisscopeadspatch.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalLayerProfile;
import io.github.zenritor.crysisscopeadspatch.render.ShaderpackRenderPhase;
import io.github.zenritor.crysisscopeadspatch.render.ThermalMarkerDepthFlagVertexConsumer;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Tags marker vertices with the physical model's depth mode so the marker pass can match it.
@Pseudo
@Mixin(targets = "io.github.zenritor.crysismod.client.nanovision.thermal."
        + "ThermalMarkerModelRenderer", remap = false, priority = 1100)
public abstract class ThermalMarkerDepthAlignmentMixin {
    /**
     * The two flags are distinct bits, so both can combine in one int. For example, a chicken
     * whose model uses z-offset layering gets 1 | 2 = 3.
     */
    private static final int COMPLEMENTARY_CHICKEN_DEPTH = 1;
    private static final int VIEW_OFFSET_Z_LAYERING = 2;
    /**
     * One value per thread, so renders on different threads never see each other's flags. It
     * starts at 0, meaning no wrapper.
     */
    private static final ThreadLocal<Integer> DEPTH_FLAGS =
            ThreadLocal.withInitial(() -> 0);
    /**
     * Caches the view-offset result per model instance. Weak keys let models be collected, and the
     * synchronized wrapper serialises access to the WeakHashMap.
     */
    private static final Map<EntityModel<?>, Boolean> VIEW_OFFSET_MODE =
            Collections.synchronizedMap(new WeakHashMap<>());

    @Inject(
            method = "renderTexturedMarkerInternal",
            at = @At("HEAD"),
            require = 1,
            remap = false
    )
    private static void crysisscopefix$capturePhysicalDepthMode(
            EntityModel<?> model,
            LivingEntity entity,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            ResourceLocation texture,
            ThermalLayerProfile profile,
            float encodedHeight,
            boolean trace,
            CallbackInfoReturnable<?> cir
    ) {
        int flags = 0;
        // The result is computed only on the first sight of a model, so the texture from that
        // first call decides the cached value for every later call with the same model.
        if (VIEW_OFFSET_MODE.computeIfAbsent(model,
                ignored -> crysisscopefix$usesViewOffset(model, texture))) {
            flags |= VIEW_OFFSET_Z_LAYERING;
        }

        ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(
                entity.m_6095_()
        );
        // The namespace must be minecraft and the path chicken or slime, and a null id skips the
        // check. The shaderpack query comes last, so it is only made for those entities.
        if (entityId != null
                && "minecraft".equals(entityId.m_135827_())
                && ("chicken".equals(entityId.m_135815_())
                || "slime".equals(entityId.m_135815_()))
                && ShaderpackRenderPhase.usesComplementary()) {
            flags |= COMPLEMENTARY_CHICKEN_DEPTH;
        }
        // The flags are written even when they are 0, so flags from an earlier call on this thread
        // cannot carry into this one.
        DEPTH_FLAGS.set(flags);
    }

    private static boolean crysisscopefix$usesViewOffset(
            EntityModel<?> model,
            ResourceLocation texture
    ) {
        String physicalRenderType =
                String.valueOf(model.m_103119_(texture)).toLowerCase(Locale.ROOT);
        // Matches a substring of the lower-cased String.valueOf of the render type, so any type
        // whose text contains either name counts. A null render type becomes "null" and yields
        // false.
        return physicalRenderType.contains("view_offset_z_layering")
                || physicalRenderType.contains("entity_cutout_no_cull_z_offset");
    }

    @ModifyArg(
            method = "renderTexturedMarkerInternal",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/model/EntityModel;"
                            + "m_7695_(Lcom/mojang/blaze3d/vertex/"
                            + "PoseStack;Lcom/mojang/blaze3d/vertex/"
                            + "VertexConsumer;IIFFFF)V",
                    remap = true
            ),
            index = 1,
            require = 1
    )
    private static VertexConsumer crysisscopefix$carryDepthMode(
            VertexConsumer original
    ) {
        // Index 1 is the VertexConsumer argument. With no flags the original consumer passes
        // through unwrapped.
        int flags = DEPTH_FLAGS.get();
        return flags == 0
                ? original
                : new ThermalMarkerDepthFlagVertexConsumer(original, flags);
    }

    @Inject(
            method = "renderTexturedMarkerInternal",
            at = @At("RETURN"),
            require = 1,
            remap = false
    )
    private static void crysisscopefix$clearPhysicalDepthMode(
            CallbackInfoReturnable<?> cir
    ) {
        // remove drops this thread's entry, so the next get falls back to the initial 0.
        DEPTH_FLAGS.remove();
    }
}
