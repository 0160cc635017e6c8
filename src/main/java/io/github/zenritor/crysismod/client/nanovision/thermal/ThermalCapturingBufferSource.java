/*
 * Wraps another buffer source so that each consumer it hands out also feeds the thermal capture. A
 * request goes to the delegate inside begin and end delegation calls, and the result is then
 * passed to the first-person item capture for the chosen channel. Only the DEFAULT channel, and
 * only when that wrap replaced the consumer, also asks for a halo outline consumer and joins the
 * two. Every end-batch call goes straight to the delegate.
 */
package io.github.zenritor.crysismod.client.nanovision.thermal;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexMultiConsumer;

import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

/**
 * Wraps the delegate's consumers for thermal capture; the buffer passed to the superclass is a
 * placeholder shared by every wrapper, and every flush goes to the delegate.
 */
final class ThermalCapturingBufferSource extends MultiBufferSource.BufferSource {
    static final BufferBuilder PLACEHOLDER_BUFFER = new BufferBuilder(256);

    private final MultiBufferSource.BufferSource delegate;
    private final CaptureChannel channel;

    ThermalCapturingBufferSource(MultiBufferSource.BufferSource delegate, CaptureChannel channel) {
        super(PLACEHOLDER_BUFFER, Map.of());
        this.delegate = delegate;
        this.channel = channel;
    }

    @Override
    public VertexConsumer m_6299_(RenderType renderType) {
        VertexConsumer original;
        // The finally block ends the delegation even if the delegate throws, so the begin and end
        // calls always stay paired.
        ThermalFirstPersonItemCapture.beginSourceDelegation();
        try {
            original = delegate.m_6299_(renderType);
        } finally {
            ThermalFirstPersonItemCapture.endSourceDelegation();
        }

        // The wrap can return the delegate's consumer unchanged, and the halo step below relies on
        // that identity.
        VertexConsumer accepted = ThermalFirstPersonItemCapture.wrap(channel, renderType, original);
        if (channel != CaptureChannel.DEFAULT) {
            return accepted;
        }
        // A halo is only requested when the wrap actually changed the consumer.
        VertexConsumer halo = accepted == original ? null : ThermalShaderOffItemOutlineCapture.capture(renderType);
        if (halo == null || halo == accepted) {
            return accepted;
        }
        // Joins both consumers so that each vertex reaches the accepted consumer and the halo
        // outline.
        return VertexMultiConsumer.m_86168_(accepted, halo);
    }

    @Override
    public void m_173043_() {
        delegate.m_173043_();
    }

    @Override
    public void m_109911_() {
        delegate.m_109911_();
    }

    @Override
    public void m_109912_(RenderType renderType) {
        delegate.m_109912_(renderType);
    }
}
