package io.github.zenritor.crysisscopeadspatch.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import io.github.zenritor.crysisscopeadspatch.render.OculusPreHandDepth;
import io.github.zenritor.crysisscopeadspatch.render.ShaderpackRenderPhase;

import org.junit.jupiter.api.Test;

class ShaderpackStatusTest {
    @Test
    void withoutOculusOrIrisEverythingAnswersNoShaderPack() {
        assertFalse(ShaderpackStatus.enabled());
        assertEquals("Iris/Oculus API unavailable", ShaderpackStatus.name());
        assertFalse(ShaderpackRenderPhase.isShadowPass());
        assertFalse(ShaderpackRenderPhase.usesComplementary());
        assertEquals(7, OculusPreHandDepth.textureOr(7), "scene depth stays Minecraft's own");
        assertEquals(7, OculusPreHandDepth.currentTextureOr(7));
    }
}
