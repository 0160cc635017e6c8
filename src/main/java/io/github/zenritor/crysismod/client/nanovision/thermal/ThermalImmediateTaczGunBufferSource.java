/*
 * Wraps a buffer source so that each render type requested for a gun model also feeds a thermal
 * copy and, where present, an outline consumer. m_6299_ first gets the physical buffer from the
 * delegate, then asks ThermalFirstPersonItemCapture for a thermal render type and records the
 * pair. It returns a consumer that writes each vertex to every distinct target. Ending one type
 * also ends its paired thermal type, and ending everything ends all physical types before any
 * thermal type, then calls the delegate's full end.
 */
package io.github.zenritor.crysismod.client.nanovision.thermal;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexMultiConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

final class ThermalImmediateTaczGunBufferSource extends MultiBufferSource.BufferSource {
    private final MultiBufferSource.BufferSource delegate;
    /**
     * Maps each physical type to its thermal type; the insertion order sets the order of
     * m_109911_, and requesting the same type again replaces its value.
     */
    private final Map<RenderType, RenderType> thermalTypes = new LinkedHashMap<>();

    ThermalImmediateTaczGunBufferSource(MultiBufferSource.BufferSource delegate) {
        // The parent's own buffers are never used; every call is passed on to the delegate, so the
        // shared placeholder stands in for them.
        super(ThermalCapturingBufferSource.PLACEHOLDER_BUFFER, Map.of());
        this.delegate = delegate;
    }

    @Override
    public VertexConsumer m_6299_(RenderType renderType) {
        // Each delegate call is wrapped in begin and end delegation, with the end in finally so it
        // still runs if the delegate throws.
        ThermalFirstPersonItemCapture.beginSourceDelegation();
        VertexConsumer physical;
        try {
            physical = delegate.m_6299_(renderType);
        } finally {
            ThermalFirstPersonItemCapture.endSourceDelegation();
        }
        VertexConsumer outline = ThermalShaderOffItemOutlineCapture.capture(renderType);
        RenderType thermalType = ThermalFirstPersonItemCapture.prepareImmediateTaczGunThermalPass(renderType);
        if (thermalType == null) {
            // With no thermal type, the physical consumer is returned alone, or combined with the
            // outline only when the outline is a different consumer.
            return outline == null || outline == physical ? physical
                    : VertexMultiConsumer.m_86168_(physical, outline);
        }
        ThermalFirstPersonItemCapture.beginSourceDelegation();
        VertexConsumer thermal;
        try {
            thermal = delegate.m_6299_(thermalType);
        } finally {
            ThermalFirstPersonItemCapture.endSourceDelegation();
        }
        // If the delegate returns the same consumer for the thermal type, no pair is recorded and
        // the vertices are not written twice.
        if (thermal == physical) {
            return outline == null || outline == physical ? physical
                    : VertexMultiConsumer.m_86168_(physical, outline);
        }
        thermalTypes.put(renderType, thermalType);
        // An outline equal to either target is dropped, so no consumer gets the same vertex twice.
        if (outline == null || outline == physical || outline == thermal) {
            return VertexMultiConsumer.m_86168_(physical, thermal);
        }
        return VertexMultiConsumer.m_167063_(physical, thermal, outline);
    }

    @Override
    public void m_173043_() {
        delegate.m_173043_();
    }

    @Override
    public void m_109912_(RenderType renderType) {
        // Removing the pair first means its thermal type is ended only once; the physical batch is
        // ended before the thermal batch.
        RenderType thermalType = thermalTypes.remove(renderType);
        delegate.m_109912_(renderType);
        if (thermalType != null) {
            delegate.m_109912_(thermalType);
        }
    }

    @Override
    public void m_109911_() {
        // The map is copied and cleared before any delegate call, and all physical types are ended
        // before any thermal type.
        Map<RenderType, RenderType> submitted = new LinkedHashMap<>(thermalTypes);
        thermalTypes.clear();
        for (RenderType physicalType : submitted.keySet()) {
            delegate.m_109912_(physicalType);
        }
        for (RenderType thermalType : submitted.values()) {
            delegate.m_109912_(thermalType);
        }
        delegate.m_109911_();
    }
}
