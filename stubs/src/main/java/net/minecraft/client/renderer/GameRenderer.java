// Stand-in for Minecraft's GameRenderer: the stock shaders it hands out, each a plain ShaderInstance.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

public class GameRenderer {
    private static final ShaderInstance RENDERTYPE_ENTITY_TRANSLUCENT =
            new ShaderInstance("minecraft:rendertype_entity_translucent", DefaultVertexFormat.f_85812_);

    public static ShaderInstance m_172679_() {
        return RENDERTYPE_ENTITY_TRANSLUCENT;
    }
}
