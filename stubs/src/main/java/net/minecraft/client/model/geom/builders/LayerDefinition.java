// Stand-in for Minecraft's LayerDefinition: a mesh with its texture size, baked into a ModelPart.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;

public class LayerDefinition {
    private final MeshDefinition mesh;
    private final int textureWidth;
    private final int textureHeight;

    private LayerDefinition(MeshDefinition mesh, int textureWidth, int textureHeight) {
        this.mesh = mesh;
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
    }

    public static LayerDefinition m_171565_(MeshDefinition mesh, int textureWidth, int textureHeight) {
        return new LayerDefinition(mesh, textureWidth, textureHeight);
    }

    public ModelPart m_171564_() {
        // The texture size shapes no UVs here, since parts bake without cubes, unlike Minecraft's.
        return mesh.m_171576_().bake(textureWidth, textureHeight);
    }
}
