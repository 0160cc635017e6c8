// Stand-in for Minecraft's PartDefinition: a named tree of parts, baked into ModelParts.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

import java.util.LinkedHashMap;
import java.util.Map;

public class PartDefinition {
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();
    private final PartPose pose;

    PartDefinition(PartPose pose) {
        this.pose = pose;
    }

    /**
     * Cubes are ignored, unlike Minecraft, which bakes them into the part.
     */
    public PartDefinition m_171599_(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition(pose);
        children.put(name, child);
        return child;
    }

    ModelPart bake(int textureWidth, int textureHeight) {
        Map<String, ModelPart> baked = new LinkedHashMap<>();
        children.forEach((name, child) -> baked.put(name, child.bake(textureWidth, textureHeight)));
        ModelPart part = new ModelPart(baked);
        // Only position is set; Minecraft's bake also applies the pose's rotation.
        part.m_104227_(pose.x(), pose.y(), pose.z());
        return part;
    }
}
