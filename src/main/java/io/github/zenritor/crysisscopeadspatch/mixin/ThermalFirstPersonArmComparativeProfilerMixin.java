/*
 * Times the static renderPendingShaderpackComposite of the thermal arm composite as the
 * FIRST_PERSON_ARM section, kept apart from the held-item section. The token waits in a
 * ThreadLocal between the HEAD and RETURN hooks. The boolean result of the call is forwarded to
 * endSection.
 */
package io.github.zenritor.crysisscopeadspatch.mixin;

import io.github.zenritor.crysisscopeadspatch.debug.NanovisionComparativeProfiler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Time the arm-composite entry separately from the held-item capture. */
@Pseudo
@Mixin(
        targets = "io.github.zenritor.crysismod.client.nanovision.thermal.ThermalFirstPersonArmComposite",
        remap = false,
        priority = 800
)
public abstract class ThermalFirstPersonArmComparativeProfilerMixin {
    /**
     * Static target methods have no instance to carry state, so each thread keeps its own token
     * here.
     */
    private static final ThreadLocal<NanovisionComparativeProfiler.Token> CRYSISSCOPEFIX$TOKEN =
            new ThreadLocal<>();

    @Inject(method = "renderPendingShaderpackComposite", at = @At("HEAD"), require = 1)
    private static void crysisscopefix$beginArmProfile(CallbackInfoReturnable<Boolean> cir) {
        CRYSISSCOPEFIX$TOKEN.set(
                NanovisionComparativeProfiler.beginSection(NanovisionComparativeProfiler.Section.FIRST_PERSON_ARM)
        );
    }

    @Inject(method = "renderPendingShaderpackComposite", at = @At("RETURN"), require = 1)
    private static void crysisscopefix$endArmProfile(CallbackInfoReturnable<Boolean> cir) {
        // A null or false result is reported as false. Only Boolean.TRUE is reported as true.
        NanovisionComparativeProfiler.endSection(CRYSISSCOPEFIX$TOKEN.get(), Boolean.TRUE.equals(cir.getReturnValue()));
        // Removing the entry after each call leaves nothing behind on the thread for the next
        // composite.
        CRYSISSCOPEFIX$TOKEN.remove();
    }
}
