/*
 * Times the static flushDeferred of the thermal held-item capture as the HELD_ITEM section. The
 * token is stored per thread between the HEAD and RETURN hooks, and the flush's boolean result is
 * passed to endSection.
 */
package io.github.zenritor.crysisscopeadspatch.mixin;

import io.github.zenritor.crysisscopeadspatch.debug.NanovisionComparativeProfiler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Time the deferred held-item capture flush. */
@Pseudo
@Mixin(
        targets = "io.github.zenritor.crysismod.client.nanovision.thermal.ThermalFirstPersonItemCapture",
        remap = false,
        priority = 800
)
public abstract class ThermalFirstPersonItemComparativeProfilerMixin {
    /**
     * ThreadLocal slot for the open HELD_ITEM token, needed because the hooked method is static.
     */
    private static final ThreadLocal<NanovisionComparativeProfiler.Token> CRYSISSCOPEFIX$TOKEN =
            new ThreadLocal<>();

    /**
     * require = 1 makes Mixin report an error if flushDeferred cannot be matched in the target
     * class.
     */
    @Inject(method = "flushDeferred", at = @At("HEAD"), require = 1)
    private static void crysisscopefix$beginItemProfile(CallbackInfoReturnable<Boolean> cir) {
        CRYSISSCOPEFIX$TOKEN.set(
                NanovisionComparativeProfiler.beginSection(NanovisionComparativeProfiler.Section.HELD_ITEM)
        );
    }

    @Inject(method = "flushDeferred", at = @At("RETURN"), require = 1)
    private static void crysisscopefix$endItemProfile(CallbackInfoReturnable<Boolean> cir) {
        // For example, a flush returning true is reported as true, while one returning false, or a
        // null boxed result, is reported as false.
        NanovisionComparativeProfiler.endSection(CRYSISSCOPEFIX$TOKEN.get(), Boolean.TRUE.equals(cir.getReturnValue()));
        // Clearing the slot keeps the next flush on this thread from ending a token it did not
        // begin.
        CRYSISSCOPEFIX$TOKEN.remove();
    }
}
