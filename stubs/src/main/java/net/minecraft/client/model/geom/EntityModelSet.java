// Stand-in for Minecraft's EntityModelSet: bakes a humanoid part tree, each part one box of the player mesh's size,
// for any layer.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EntityModelSet {
    private static final String[] HUMANOID_PARTS = {"head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg"};
    /** Each part's box {x, y, z, width, height, depth}, as the player mesh has it. */
    private static final Map<String, float[]> BOXES = Map.ofEntries(
            Map.entry("head", new float[] {-4, -8, -4, 8, 8, 8}), Map.entry("hat", new float[] {-4, -8, -4, 8, 8, 8}),
            Map.entry("body", new float[] {-4, 0, -2, 8, 12, 4}), Map.entry("jacket", new float[] {-4, 0, -2, 8, 12, 4}),
            Map.entry("right_arm", new float[] {-3, -2, -2, 4, 12, 4}), Map.entry("right_sleeve", new float[] {-3, -2, -2, 4, 12, 4}),
            Map.entry("left_arm", new float[] {-1, -2, -2, 4, 12, 4}), Map.entry("left_sleeve", new float[] {-1, -2, -2, 4, 12, 4}),
            Map.entry("right_leg", new float[] {-2, 0, -2, 4, 12, 4}), Map.entry("right_pants", new float[] {-2, 0, -2, 4, 12, 4}),
            Map.entry("left_leg", new float[] {-2, 0, -2, 4, 12, 4}), Map.entry("left_pants", new float[] {-2, 0, -2, 4, 12, 4}),
            Map.entry("ear", new float[] {-3, -6, -1, 6, 6, 1}), Map.entry("cloak", new float[] {-5, 0, -1, 10, 16, 1}));

    /**
     * Builds the same humanoid tree for any layer, including sheep and slime. The game instead
     * bakes each layer's own registered definition and throws for a layer it has no model for.
     */
    public ModelPart m_171103_(ModelLayerLocation layer) {
        Map<String, ModelPart> children = new LinkedHashMap<>();
        for (String name : HUMANOID_PARTS) {
            children.put(name, new ModelPart(List.of(BOXES.get(name)), Map.of()));
        }
        if (layer.layer().equals("main")) {
            for (String name : new String[] {"left_sleeve", "right_sleeve", "left_pants", "right_pants", "jacket", "ear", "cloak"}) {
                children.put(name, new ModelPart(List.of(BOXES.get(name)), Map.of()));
            }
        }
        return new ModelPart(children);
    }
}
