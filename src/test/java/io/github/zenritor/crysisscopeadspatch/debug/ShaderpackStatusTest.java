/*
 * Checks that, with no shader pack loaded in the test run, every shader-pack query gives its
 * no-pack answer: ShaderpackStatus is disabled and named "unknown", ShaderpackRenderPhase reports
 * no shadow pass and no Complementary, and both OculusPreHandDepth lookups hand back the caller's
 * fallback id.
 */
package io.github.zenritor.crysisscopeadspatch.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import io.github.zenritor.crysisscopeadspatch.render.OculusPreHandDepth;
import io.github.zenritor.crysisscopeadspatch.render.ShaderpackRenderPhase;

import org.junit.jupiter.api.Test;

class ShaderpackStatusTest {
    @Test
    void withNoPackInUseEverythingAnswersNoShaderPack() {
        assertFalse(ShaderpackStatus.enabled());
        assertEquals("unknown", ShaderpackStatus.name());
        assertFalse(ShaderpackRenderPhase.isShadowPass());
        assertFalse(ShaderpackRenderPhase.usesComplementary());
        assertEquals(7, OculusPreHandDepth.textureOr(7), "scene depth stays Minecraft's own");
        assertEquals(7, OculusPreHandDepth.currentTextureOr(7));
    }
}
