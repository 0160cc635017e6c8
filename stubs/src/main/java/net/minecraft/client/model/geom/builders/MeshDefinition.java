// Stand-in for Minecraft's MeshDefinition: the root of a model's part tree.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.PartPose;

public class MeshDefinition {
    private final PartDefinition root = new PartDefinition(PartPose.f_171404_);

    public PartDefinition m_171576_() {
        return root;
    }
}
