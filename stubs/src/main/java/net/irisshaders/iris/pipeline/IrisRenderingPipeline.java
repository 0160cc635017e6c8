// Stand-in for Oculus' shader-pack rendering pipeline: it holds the pack's render targets and renders nothing.
package net.irisshaders.iris.pipeline;

import net.irisshaders.iris.targets.RenderTargets;
import net.minecraft.client.Minecraft;

public class IrisRenderingPipeline {
    private final RenderTargets renderTargets = new RenderTargets(Minecraft.m_91087_().m_91385_());
}
