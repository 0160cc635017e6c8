/*
 * Times the static ScopeDeferredCapture.flushDeferred as the SCOPE_DEFERRED section. The target is
 * static, so the token is kept in a ThreadLocal between the HEAD and RETURN hooks. The boolean the
 * flush returns is passed on to endSection.
 */
package io.github.zenritor.crysisscopeadspatch.mixin;

import io.github.zenritor.crysisscopeadspatch.debug.NanovisionComparativeProfiler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Time the whole deferred scope flush, including its early-return paths. */
@Pseudo
@Mixin(
        targets = "io.github.zenritor.crysisscopefix.render.ScopeDeferredCapture",
        remap = false,
        priority = 800
)
public abstract class ScopeDeferredComparativeProfilerMixin {
    /**
     * Per-thread slot for the open section token, because a static method has no instance field to
     * hold it.
     */
    private static final ThreadLocal<NanovisionComparativeProfiler.Token> CRYSISSCOPEFIX$TOKEN =
            new ThreadLocal<>();

    @Inject(method = "flushDeferred", at = @At("HEAD"), require = 1)
    private static void crysisscopefix$beginScopeProfile(CallbackInfoReturnable<Boolean> cir) {
        CRYSISSCOPEFIX$TOKEN.set(
                NanovisionComparativeProfiler.beginSection(NanovisionComparativeProfiler.Section.SCOPE_DEFERRED)
        );
    }

    @Inject(method = "flushDeferred", at = @At("RETURN"), require = 1)
    private static void crysisscopefix$endScopeProfile(CallbackInfoReturnable<Boolean> cir) {
        // Boolean.TRUE.equals gives false for a false or null return value instead of unboxing it,
        // so only a true result is reported as true.
        NanovisionComparativeProfiler.endSection(CRYSISSCOPEFIX$TOKEN.get(), Boolean.TRUE.equals(cir.getReturnValue()));
        // remove() clears this thread's entry, so a later flush on the same thread cannot pick up
        // a stale token.
        CRYSISSCOPEFIX$TOKEN.remove();
    }
}
