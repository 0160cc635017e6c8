// Stand-in for Oculus' batched entity rendering buffer source: while a shader pack is in use, the game's render
// buffers hand it out for the level and the hands, and it hands out a vertex consumer per render type.
package net.irisshaders.batchedentityrendering.impl;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import java.util.Map;

public class FullyBufferedMultiBufferSource extends MultiBufferSource.BufferSource {
    public FullyBufferedMultiBufferSource() {
        super(new BufferBuilder(256), Map.of());
    }

    @Override
    public VertexConsumer m_6299_(RenderType renderType) {
        return super.m_6299_(renderType);
    }
}
