/*
 * Times each call to capture(HumanoidArm, RenderTarget) in the target class as the ARM_SNAPSHOT
 * profiler section. The same token is used from the HEAD hook to the RETURN hook and is passed
 * through a ThreadLocal, because the target is static. Both injections are required. @Pseudo
 * allows the target class to be unresolved at compile time.
 */
package io.github.zenritor.crysisscopeadspatch.mixin;

import com.mojang.blaze3d.pipeline.RenderTarget;

import io.github.zenritor.crysisscopeadspatch.debug.NanovisionComparativeProfiler;

import net.minecraft.world.entity.HumanoidArm;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(
    targets = "io.github.zenritor.crysismod.client.nanovision.thermal.ThermalFirstPersonItemArmSnapshots",
    remap = false, priority = 800)
public abstract class ArmSnapshotComparativeProfilerMixin {
    private static final ThreadLocal<NanovisionComparativeProfiler.Token> CRYSISSCOPEFIX$TOKEN =
        new ThreadLocal<>();

    @Inject(method = "capture", at = @At("HEAD"), require = 1)
    private static void crysisscopefix$beginSnapshotProfile(HumanoidArm arm, RenderTarget source,
        CallbackInfo ci) {
        // Each call opens a new section token, overwriting any token left by a call that ended in
        // an exception and never reached RETURN.
        CRYSISSCOPEFIX$TOKEN.set(NanovisionComparativeProfiler.beginSection(
            NanovisionComparativeProfiler.Section.ARM_SNAPSHOT));
    }

    @Inject(method = "capture", at = @At("RETURN"), require = 1)
    private static void crysisscopefix$endSnapshotProfile(HumanoidArm arm, RenderTarget source,
        CallbackInfo ci) {
        // Ends the section that was opened for this same call on this thread. The remove()
        // afterwards keeps the ended token from being used again.
        NanovisionComparativeProfiler.endSection(CRYSISSCOPEFIX$TOKEN.get(), true);
        CRYSISSCOPEFIX$TOKEN.remove();
    }
}
