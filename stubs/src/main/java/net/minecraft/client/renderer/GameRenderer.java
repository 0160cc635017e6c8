// Stand-in for Minecraft's GameRenderer: its main camera and the stock shaders it hands out, each a plain
// ShaderInstance.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import net.minecraft.client.Camera;

public class GameRenderer {
    private static final ShaderInstance RENDERTYPE_ENTITY_TRANSLUCENT =
            new ShaderInstance("minecraft:rendertype_entity_translucent", DefaultVertexFormat.f_85812_);
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("minecraft:position_color", DefaultVertexFormat.f_85815_);
    private static final ShaderInstance POSITION_TEX = new ShaderInstance("minecraft:position_tex", DefaultVertexFormat.f_85817_);

    private static final ShaderInstance RENDERTYPE_ENTITY_CUTOUT_NO_CULL =
            new ShaderInstance("minecraft:rendertype_entity_cutout_no_cull", DefaultVertexFormat.f_85812_);

    private final Camera mainCamera = new Camera();

    public static ShaderInstance m_172667_() {
        return RENDERTYPE_ENTITY_CUTOUT_NO_CULL;
    }

    /** The perspective projection for a field of view in degrees, at the main target's aspect and the default far plane. */
    public org.joml.Matrix4f m_253088_(double fov) {
        com.mojang.blaze3d.pipeline.RenderTarget target = net.minecraft.client.Minecraft.m_91087_().m_91385_();
        return new org.joml.Matrix4f().perspective((float) Math.toRadians(fov),
                (float) target.f_83915_ / (float) target.f_83916_, 0.05F, 256.0F);
    }

    public static ShaderInstance m_172679_() {
        return RENDERTYPE_ENTITY_TRANSLUCENT;
    }

    public static ShaderInstance m_172811_() {
        return POSITION_COLOR;
    }

    public static ShaderInstance m_172817_() {
        return POSITION_TEX;
    }

    public static ShaderInstance getPositionTexShader() {
        return m_172817_();
    }

    public Camera m_109153_() {
        return mainCamera;
    }
}
