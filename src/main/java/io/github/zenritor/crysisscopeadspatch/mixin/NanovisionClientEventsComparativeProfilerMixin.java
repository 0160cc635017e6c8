/*
 * Times the NanoVision stage handler onRenderLevelStage separately for each stage.
 * crysisscopefix$section maps the event's stage to a profiler section, the HEAD hook begins that
 * section and stores its token, and the RETURN hook ends it. Stages other than AFTER_SKY,
 * AFTER_ENTITIES and AFTER_LEVEL map to null, so no section is begun for them and the stored token
 * is null when the RETURN hook runs.
 */
package io.github.zenritor.crysisscopeadspatch.mixin;

import io.github.zenritor.crysisscopeadspatch.debug.NanovisionComparativeProfiler;

import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Measure the AFTER_SKY, AFTER_ENTITIES and AFTER_LEVEL work of the NanoVision stage
 * handler. Pseudo-targeting keeps the measurement harmless when NanoVision is absent.
 */
@Pseudo
@Mixin(
        targets = "io.github.zenritor.crysismod.client.nanovision.NanovisionClientEvents",
        remap = false,
        priority = 800
)
public abstract class NanovisionClientEventsComparativeProfilerMixin {
    /**
     * Token of the section begun by the latest HEAD hook, or null when the current stage is not
     * profiled.
     */
    private NanovisionComparativeProfiler.Token crysisscopefix$stageProfile;

    @Inject(method = "onRenderLevelStage", at = @At("HEAD"), require = 1)
    private void crysisscopefix$beginStageProfile(RenderLevelStageEvent event, CallbackInfo ci) {
        NanovisionComparativeProfiler.Section section = crysisscopefix$section(event);
        // For example, an AFTER_ENTITIES event maps to MARKER_ENTITIES and a section is begun,
        // while an event for any unmapped stage leaves the field null.
        crysisscopefix$stageProfile = section == null
                ? null
                : NanovisionComparativeProfiler.beginSection(section);
    }

    @Inject(method = "onRenderLevelStage", at = @At("RETURN"), require = 1)
    private void crysisscopefix$endStageProfile(RenderLevelStageEvent event, CallbackInfo ci) {
        // endSection is called for every stage, including unmapped ones whose token is null, and
        // the field is then reset for the next event.
        NanovisionComparativeProfiler.endSection(crysisscopefix$stageProfile, true);
        crysisscopefix$stageProfile = null;
    }

    /**
     * Compares the event's stage by identity against three stages and returns the matching
     * section. Any other stage yields null.
     */
    private static NanovisionComparativeProfiler.Section crysisscopefix$section(RenderLevelStageEvent event) {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
            return NanovisionComparativeProfiler.Section.MARKER_PREPARE;
        } else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return NanovisionComparativeProfiler.Section.MARKER_ENTITIES;
        } else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            return NanovisionComparativeProfiler.Section.AFTER_LEVEL;
        }
        return null;
    }
}
