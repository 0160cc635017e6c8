/*
 * Times each TACZ first-person gun render as the TACZ_GUN section. The HEAD hook begins a section
 * and keeps its token in an instance field, and the RETURN hook ends it and clears the field. The
 * handler parameters mirror renderFirstPerson's so that the injection matches the target method.
 */
package io.github.zenritor.crysisscopeadspatch.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.zenritor.crysisscopeadspatch.debug.NanovisionComparativeProfiler;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Time the complete TACZ first-person gun renderer. */
@Pseudo
@Mixin(
        targets = "com.tacz.guns.client.renderer.item.GunItemRendererWrapper",
        remap = false,
        priority = 800
)
public abstract class TaczGunComparativeProfilerMixin {
    /**
     * Non-null only between the HEAD and RETURN hooks of one render on this wrapper instance.
     */
    private NanovisionComparativeProfiler.Token crysisscopefix$taczProfile;

    @Inject(method = "renderFirstPerson", at = @At("HEAD"), require = 1)
    private void crysisscopefix$beginTaczProfile(
            LocalPlayer player,
            ItemStack itemStack,
            ItemDisplayContext context,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int light,
            float partialTick,
            CallbackInfo ci
    ) {
        // The section begins at HEAD, so the whole method body, up to any return including an
        // early one, falls inside it.
        crysisscopefix$taczProfile =
                NanovisionComparativeProfiler.beginSection(NanovisionComparativeProfiler.Section.TACZ_GUN);
    }

    @Inject(method = "renderFirstPerson", at = @At("RETURN"), require = 1)
    private void crysisscopefix$endTaczProfile(
            LocalPlayer player,
            ItemStack itemStack,
            ItemDisplayContext context,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int light,
            float partialTick,
            CallbackInfo ci
    ) {
        // true is passed because renderFirstPerson returns void. The field is cleared next so the
        // finished token is not passed to endSection again.
        NanovisionComparativeProfiler.endSection(crysisscopefix$taczProfile, true);
        crysisscopefix$taczProfile = null;
    }
}
