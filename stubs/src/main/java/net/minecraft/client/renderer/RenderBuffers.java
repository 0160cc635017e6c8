// Stand-in for Minecraft's RenderBuffers: the client's shared entity buffer source; while a shader pack is in use,
// Oculus' batched buffer source instead, as Oculus' batched entity rendering makes it.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import net.irisshaders.batchedentityrendering.impl.FullyBufferedMultiBufferSource;
import net.irisshaders.iris.api.v0.IrisApi;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = MultiBufferSource.m_109898_(new BufferBuilder(256));
    private final FullyBufferedMultiBufferSource batchedSource = new FullyBufferedMultiBufferSource();

    public MultiBufferSource.BufferSource m_110104_() {
        return IrisApi.getInstance().isShaderPackInUse() ? batchedSource : bufferSource;
    }
}
