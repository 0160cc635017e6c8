/*
 * Wraps Forge's ForgeHooksClient.renderSpecificFirstPersonArm in a push and a pop of arm
 * suppression on ThermalFirstPersonItemCapture, so that state is raised for exactly the duration
 * of that call. Both injectors use require = 0, so if the method is missing they are silently
 * skipped and neither runs, which keeps push and pop paired. remap = false because the target is a
 * Forge class, not a Minecraft class.
 */
package io.github.zenritor.crysismod.mixin.client.nanovision;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalFirstPersonItemCapture;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraftforge.client.ForgeHooksClient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ForgeHooksClient.class, remap = false)
public abstract class ForgeHooksClientArmCaptureMixin {

    /**
     * Pushes at the method head, before Forge draws anything for the arm.
     */
    @Inject(method = "renderSpecificFirstPersonArm", at = @At("HEAD"), remap = false, require = 0)
    private static void crysismod$beforeForgeArm(
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            AbstractClientPlayer player,
            HumanoidArm arm,
            CallbackInfoReturnable<Boolean> callback
    ) {
        ThermalFirstPersonItemCapture.pushArmSuppression();
    }

    /**
     * Pops at the method's return, balancing the push made at the head for the same call.
     */
    @Inject(method = "renderSpecificFirstPersonArm", at = @At("RETURN"), remap = false, require = 0)
    private static void crysismod$afterForgeArm(
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            AbstractClientPlayer player,
            HumanoidArm arm,
            CallbackInfoReturnable<Boolean> callback
    ) {
        ThermalFirstPersonItemCapture.popArmSuppression();
    }
}
