// Stand-in for Minecraft's EntityModelSet: bakes a humanoid part tree for any layer.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.Map;

public class EntityModelSet {
    private static final String[] HUMANOID_PARTS = {"head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg"};

    public ModelPart m_171103_(ModelLayerLocation layer) {
        Map<String, ModelPart> children = new LinkedHashMap<>();
        for (String name : HUMANOID_PARTS) {
            children.put(name, new ModelPart(Map.of()));
        }
        if (layer.layer().equals("main")) {
            for (String name : new String[] {"left_sleeve", "right_sleeve", "left_pants", "right_pants", "jacket", "ear", "cloak"}) {
                children.put(name, new ModelPart(Map.of()));
            }
        }
        return new ModelPart(children);
    }
}
