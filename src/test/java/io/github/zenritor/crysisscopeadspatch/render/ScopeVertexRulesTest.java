/*
 * Pins down three vertex rules by feeding wrappers into a Recorder and comparing its call log.
 * ThermalMarkerDepthFlagVertexConsumer gets one vertex through the bulk m_5954_ call and one
 * through chained calls, and on both it must replace only the overlay u with its flags.
 * CompactEntityVertexConsumer must forward position, UV, colour and normal only.
 * OptimizedTaczCaptureContext keeps a static nesting depth that all callers share.
 */
package io.github.zenritor.crysisscopeadspatch.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ScopeVertexRulesTest {
    /** NO_OVERLAY as the marker models are drawn with it: u 0, v 10. */
    private static final int NO_OVERLAY = 10 << 16;

    @Test
    void markerDepthFlagsRideInTheOverlayUOfEveryVertex() {
        Recorder out = new Recorder();
        VertexConsumer marker = new ThermalMarkerDepthFlagVertexConsumer(out, 3);
        // The bulk call truncates float colour to 0-255, so 0.5 gives 127 and 0.25 gives 63, and
        // splits light 0xF000F0 into 240 and 240; the overlay keeps v 10 while its u 0 becomes the
        // flags 3.
        marker.m_5954_(1, 2, 3, 0.5F, 0.25F, 0.0F, 1.0F, 0.1F, 0.2F, NO_OVERLAY, 0xF000F0, 0, 1, 0);
        // Overlay and light go in packed here; the expected log shows them arriving split into u
        // and v, with the u again swapped for 3.
        marker.m_5483_(4, 5, 6).m_6122_(10, 20, 30, 40).m_7421_(0.3F, 0.4F).m_86008_(NO_OVERLAY).m_85969_(0xF000F0)
                .m_5601_(0, 0, 1).m_5752_();
        assertEquals(List.of(
                "pos 1.0 2.0 3.0", "color 127 63 0 255", "uv 0.1 0.2", "overlay 3 10", "light 240 240", "normal 0.0 1.0 0.0",
                "end",
                "pos 4.0 5.0 6.0", "color 10 20 30 40", "uv 0.3 0.4", "overlay 3 10", "light 240 240", "normal 0.0 0.0 1.0",
                "end"), out.calls, "the flags replace the overlay's u; everything else passes unchanged");
    }

    @Test
    void compactConsumerSendsPositionUvColourAndNormalOnly() {
        Recorder out = new Recorder();
        CompactEntityVertexConsumer compact = new CompactEntityVertexConsumer(out);
        // The default colour is set before any vertex, yet the bulk vertex below still carries its
        // own white, 1.0 per channel giving 255; only the colourless chained vertex picks up 1, 2,
        // 3, 4.
        compact.m_7404_(1, 2, 3, 4);
        compact.m_5954_(0, 0, 0, 1.0F, 1.0F, 1.0F, 1.0F, 0.5F, 0.5F, NO_OVERLAY, 0xF000F0, 0, 1, 0);
        compact.m_5483_(1, 1, 1).m_7421_(0, 0).m_5752_();
        // Clears the default, so the next colourless vertex falls back to 255 on every channel.
        compact.m_141991_();
        compact.m_5483_(2, 2, 2).m_7421_(0, 0).m_5752_();
        assertEquals(List.of(
                "pos 0.0 0.0 0.0", "uv 0.5 0.5", "color 255 255 255 255", "normal 0.0 1.0 0.0", "end",
                "pos 1.0 1.0 1.0", "uv 0.0 0.0", "color 1 2 3 4", "end",
                "pos 2.0 2.0 2.0", "uv 0.0 0.0", "color 255 255 255 255", "end"), out.calls,
                "overlay and light are dropped; colour follows the UV; a vertex without colour takes the default");
    }

    @Test
    void compactCaptureStaysActiveUntilTheOutermostExit() {
        // If a lone exit could take the depth to -1, the two enters would bring it only to 1 and
        // the first exit back to 0, failing the active check.
        OptimizedTaczCaptureContext.exit();
        assertFalse(OptimizedTaczCaptureContext.isActive(), "an unmatched exit does not go below zero");
        OptimizedTaczCaptureContext.enter();
        OptimizedTaczCaptureContext.enter();
        OptimizedTaczCaptureContext.exit();
        assertTrue(OptimizedTaczCaptureContext.isActive());
        OptimizedTaczCaptureContext.exit();
        assertFalse(OptimizedTaczCaptureContext.isActive());
    }

    /**
     * Logs each element call as one string in call order and returns itself so chains continue;
     * the bulk and packed calls reach the log only through these overrides.
     */
    private static final class Recorder implements VertexConsumer {
        final List<String> calls = new ArrayList<>();

        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            calls.add("pos " + x + " " + y + " " + z);
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
            calls.add("color " + red + " " + green + " " + blue + " " + alpha);
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            calls.add("uv " + u + " " + v);
            return this;
        }

        @Override
        public VertexConsumer m_7122_(int u, int v) {
            calls.add("overlay " + u + " " + v);
            return this;
        }

        @Override
        public VertexConsumer m_7120_(int u, int v) {
            calls.add("light " + u + " " + v);
            return this;
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            calls.add("normal " + x + " " + y + " " + z);
            return this;
        }

        @Override
        public void m_5752_() {
            calls.add("end");
        }
    }
}
